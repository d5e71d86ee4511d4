/*
 * Bridges page JavaScript to native AlertDialogs. create and createNew parse a JSON option set,
 * build the dialog on the UI thread and store it under a caller-chosen name in a synchronized map;
 * show, dismiss and fireEvent later look it up by that name. Each dialog keeps a result JSONObject
 * that starts with its name and collects the pressed button, the picked list index and any values
 * a page inside the dialog writes through the private ThisDialog bridge. Events go back to the
 * hosting web view: DialogCreated once the dialog is stored, and DialogDismissed, carrying the
 * result, when it closes. Building happens in a posted runnable, so show, dismiss and fireEvent
 * only know a name once that runnable has run.
 */
package com.norteren.support7;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.norteren.ab.AdvancedWebView;
import com.norteren.ab.Utils;
import com.norteren.ab.WebViewHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSDialog {
    /**
     * View id given to the optional embedded web view so that fireEvent can find it inside the
     * dialog with findViewById.
     */
    private static final int WEBVIEW_ID = 1233445;

    private final Activity activity;
    /**
     * Dialogs by name. It is synchronized because JavaScript-interface methods read it from the
     * bridge thread while the UI-thread runnable in createNew writes it.
     */
    private final Map<String, AlertDialog> map = Collections.synchronizedMap(new HashMap<>());
    private final WebView webView;

    /**
     * The activity comes from the web view's context and serves every UI-thread post, resource
     * lookup and dialog builder below.
     */
    public JSDialog(WebView webView) {
        this.webView = webView;
        this.activity = Utils.toActivity(webView.getContext());
    }

    @JavascriptInterface
    public boolean create(final String name, final String json, boolean show) {
        if (!map.containsKey(name)) {
            createNew(name, json, show);
            return true;
        } else if (show) {
            show(name);
        }
        return false;
    }

    @JavascriptInterface
    public void createNew(final String name, final String json,
                          final boolean show) {
        if (map.containsKey(name))
            map.remove(name);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                // An invalid json string ends the build silently, before anything is stored or any
                // event fires.
                try {


                    // Shared by all listeners below and by ThisDialog. It is the payload of
                    // DialogDismissed, so every key written here or by the embedded page reaches
                    // the host.
                    final JSONObject result = new JSONObject();
                    result.put("name", name);

                    final JSONObject opts = new JSONObject(json);

                    // The theme is a style resource name looked up in the app package. An unknown
                    // name yields 0, and a theme id of 0 makes the builder fall back to the
                    // context's default alert dialog theme.
                    String themeName = opts.optString("theme", null);
                    int themeId = 0;
                    if (themeName != null) {
                        final Resources resources = activity.getResources();
                        themeId = resources.getIdentifier(themeName, "style",
                                activity.getPackageName());
                    }

                    final AlertDialog.Builder builder =
                        new AlertDialog.Builder(activity, themeId);

                    // cancellability
                    boolean cancellable = opts.optBoolean("cancellable", true);
                    builder.setCancelable(cancellable);

                    // title
                    String title = opts.optString("title", null);
                    if (title != null) builder.setTitle(title);

                    // message
                    String message = opts.optString("message", null);
                    if (message != null) builder.setMessage(message);

                    // Created early so the embedded web view can be bound to it. Its dialog,
                    // result, options and activity fields are filled in only after
                    // builder.create().
                    final ThisDialog thisDialog = new ThisDialog();
                    final boolean disablePositiveButton =
                            opts.optBoolean("disablePositiveButton", false);

                    // positive button
                    String posButton = opts.optString("positiveButton", null);
                    // The button listeners only record which button was pressed. AlertDialog
                    // closes itself after the click, and the dismiss listener then reports the
                    // result, e.g. {"name":"ask","button":"positive"}.
                    if (posButton != null) {
                        builder.setPositiveButton(posButton,
                            new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface d, int item) {
                                try {
                                    result.put("button", "positive");
                                } catch (JSONException e) {}
                            }
                        });
                    }

                    // negative button
                    String negButton = opts.optString("negativeButton", null);
                    if (negButton != null) {
                        builder.setNegativeButton(negButton,
                            new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface d, int item) {
                                try {
                                    result.put("button", "negative");
                                } catch (JSONException e) {}
                            }
                        });
                    }

                    // neutral button
                    String neutralButton = opts.optString("neutralButton",
                                                          null);
                    if (neutralButton != null) {
                        builder.setNeutralButton(neutralButton,
                            new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface d, int item) {
                                try {
                                    result.put("button", "neutral");
                                } catch (JSONException e) {}
                            }
                        });
                    }

                    String url = opts.optString("url", null);
                    // When a url is given, the dialog body is a full-size AdvancedWebView. Its
                    // page gets this dialog's ThisDialog as _ThisDialog_ and can fill the result
                    // before the dialog closes. The optional arg string is handed to it through
                    // setArgument.
                    if (url != null) {
                        AdvancedWebView view =
                            new AdvancedWebView(builder.getContext());
                        view.setId(WEBVIEW_ID);
                        view.setStartURL(url);
                        view.setIsEditor(true);
                        String arg = opts.optString("arg", null);
                        if (arg != null)
                            view.setArgument(arg);
                        view.addJavascriptInterface(thisDialog, "_ThisDialog_");
                        thisDialog.webView = view;
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        view.setLayoutParams(lp);
                        builder.setView(view);
                    }

                    // A list picks one of three modes by the type of "checked": missing gives
                    // plain items, an array gives checkboxes, and anything else is read as the
                    // single selected index.
                    JSONArray list = opts.optJSONArray("list");
                    if (list != null) {
                        int n = list.length();
                        CharSequence[] array = new CharSequence[n];

                        for (int i = 0; i < n; i++)
                            array[i] = list.getString(i);

                        Object checked = opts.opt("checked");

                        final boolean dismissOnItemClick =
                                opts.optBoolean("dismissOnItemClick", false);

                        if (checked == null)
                        builder.setItems(array,
                            new DialogInterface.OnClickListener() {

                            // A tap stores the index as "checked". It then either closes the
                            // dialog or, when the positive button starts disabled, enables that
                            // button now that a choice exists.
                            public void onClick(DialogInterface dialog,int which) {
                                result.remove("checked");
                                try {
                                    result.put("checked", Integer.valueOf(which));
                                } catch (JSONException e) {
                                }

                                if (dismissOnItemClick)
                                    dialog.dismiss();
                                else if (disablePositiveButton) {
                                    Button button = ((AlertDialog) dialog)
                                    .getButton(DialogInterface.BUTTON_POSITIVE);
                                    if (button != null)
                                        button.setEnabled(true);
                                }
                            }
                        });
                        else if (checked instanceof JSONArray) {
                            // Indexes outside 0..n-1 or not numeric are ignored; for three items,
                            // [0, 5, "x"] ticks only the first.
                            boolean[] isChecked = new boolean[n];
                            JSONArray checkedIndexes = (JSONArray) checked;
                            int indexCount = checkedIndexes.length();
                            for (int i = 0; i < indexCount; i++) {
                                int item = checkedIndexes.optInt(i, -1);
                                if (item >= 0 && item < n)
                                    isChecked[item] = true;
                            }
                            builder.setMultiChoiceItems(array, isChecked,
                                    new DialogInterface.OnMultiChoiceClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog,int which,
                                                    boolean b) {
                                }
                            });
                        } else {
                            // A non-numeric value gives -1, and an index past the end is reset to
                            // -1; both mean that no item starts selected. For three items, 3
                            // becomes -1.
                            int checkedItem = opts.optInt("checked", -1);
                            if (checkedItem >= n)
                                checkedItem = -1;
                            builder.setSingleChoiceItems(array, checkedItem,
                                new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same handling as a plain-item tap: record the index, then
                                    // dismiss or enable the positive button.
                                    result.remove("checked");
                                    try {
                                        result.put("checked", Integer.valueOf(which));
                                    } catch (JSONException e) {}

                                    if (dismissOnItemClick)
                                        dialog.dismiss();
                                    else if (disablePositiveButton) {
                                        Button button = ((AlertDialog) dialog)
                                        .getButton(DialogInterface.BUTTON_POSITIVE);
                                        if (button != null)
                                            button.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }

                    // With matchParent, onShow stretches the window to fill the screen in both
                    // directions, starting from a copy of its current attributes so that other
                    // window settings are kept.
                    final boolean matchParent =
                            opts.optBoolean("matchParent", false);

                    final AlertDialog dialog = builder.create();

                    thisDialog.dialog = dialog;
                    thisDialog.result = result;
                    thisDialog.options = opts;
                    thisDialog.activity = activity;

                    // Sizes are in dp and applied on show. Values of 0 or below, including the -1
                    // default, leave that dimension as the dialog sets it.
                    final int width = opts.optInt("width", -1);
                    final int height = opts.optInt("height", -1);

                    // On close, the embedded page (if any) gets DialogDismissed at once, then the
                    // host gets DialogDismissed with the full result. After that, the soft
                    // keyboard is hidden in a later pass of the host view's queue.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            if (thisDialog.webView != null)
                                WebViewHelper.fireEventNow("DialogDismissed", "{}", thisDialog.webView);
                            WebViewHelper.fireEvent("DialogDismissed",
                                    result.toString(), webView);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    //Find the currently focused view, so we can grab the correct window token from it.
                                    View view = activity.getCurrentFocus();
                                    //If no view currently has focus, create a new one, just so we can grab a window token from it
                                    if (view == null) {
                                        view = new View(activity);
                                    }
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            });
                        }
                    });
                    // Stored before DialogCreated is fired, so the name is registered by the time
                    // that event is sent.
                    map.put(name, dialog);

                    JSONObject dcResult = new JSONObject();
                    dcResult.put("name", name);

                    final String background = opts.optString("background", null);
                    // An explicit JSON null for background clears the window background, and it is
                    // tested first. A string names a drawable in the app package; an unknown name
                    // (id 0) leaves the background unchanged.
                    boolean clearBackground = opts.opt("background") == JSONObject.NULL;

                    WebViewHelper.fireEvent("DialogCreated",
                            dcResult.toString(), webView);

                    // Runs on every show, so the layout, background and button state are applied
                    // again each time the same dialog reopens.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface d) {
                            if (matchParent) {
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(dialog.getWindow().getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                dialog.show();
                                dialog.getWindow().setAttributes(lp);
                            }
                            if (clearBackground)
                                dialog.getWindow().setBackgroundDrawable(null);
                            else if (background != null) {
                                Resources resources = activity.getResources();
                                int backgroundId = resources.getIdentifier(background,
                                        "drawable", activity.getPackageName());
                                if (backgroundId != 0)
                                    dialog.getWindow().setBackgroundDrawableResource(backgroundId);
                            }

                            // Cleared on each show, so a reopened dialog that is closed without a
                            // button, e.g. by Back, does not report the button from its previous
                            // showing.
                            result.remove("button");

                            // The positive button starts disabled on each show and is enabled
                            // again by a tap on a plain or single-choice list item.
                            if (disablePositiveButton) {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            }

                            if (width > 0 || height > 0) {
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                Window w = dialog.getWindow();
                                lp.copyFrom(w.getAttributes());
                                if (width > 0) lp.width = convertDpToPixels(width);
                                if (height > 0) lp.height = convertDpToPixels(height);
                                w.setAttributes(lp);
                            }

                            // The embedded page is told it is visible only after size and
                            // background have been set.
                            if (thisDialog.webView != null)
                                WebViewHelper.fireEventNow("DialogShown", "{}", thisDialog.webView);
                        }
                    });

                    // Without show, the dialog is built and stored hidden, ready to be opened
                    // later with show(name).
                    if (show) dialog.show();
                    } catch (JSONException e) {
                }
            }
        });
    }

    @JavascriptInterface
    public boolean show(String name) {
        final AlertDialog dialog = map.get(name);
        if (dialog == null) return false;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.show();
            }
        });
        return true;
    }

    @JavascriptInterface
    public boolean dismiss(String name) {
        final AlertDialog dialog = map.get(name);
        if (dialog == null) return false;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        });
        return true;
    }

    @JavascriptInterface
    public boolean fireEvent(final String name, final String json) {
        final AlertDialog dialog = map.get(name);
        if (dialog == null) return false;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                WebView webView = dialog.findViewById(WEBVIEW_ID);
                if (webView != null)
                    WebViewHelper.fireEvent(name, json, webView);
            }
        });
        return true;
    }

    /**
     * Scales dp by the system display's densityDpi/160 and rounds; e.g. 300 dp at 440 dpi gives
     * 300 × 2.75 = 825 px.
     */
    public static int convertDpToPixels(float dp) {
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        final float pixels = dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(pixels);
    }

    /**
     * Per-dialog object that the embedded page calls as _ThisDialog_. Its put methods write into
     * the same result object that DialogDismissed sends to the host, and its get methods read it
     * back.
     */
    private static class ThisDialog {
        AlertDialog dialog;
        JSONObject result, options;
        Activity activity;
        WebView webView;

        @JavascriptInterface
        public void dismiss() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            });
        }

        @JavascriptInterface
        public void putObject(String name, String json) {
            try {
                result.put(name, new JSONObject(json));
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void putArray(String name, String json) {
            try {
                result.put(name, new JSONArray(json));
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void putString(String name, String value) {
            try {
                result.put(name, value);
                Log.i("JSDialog", "Put name=" + name + ", value=" + value);
            } catch (JSONException e) {
                throw new Error(e);
            }
        }

        @JavascriptInterface
        public void putInt(String name, int value) {
            try {
                result.put(name, value);
                Log.i("JSDialog", "Put name=" + name + ", value=" + value);
            } catch (JSONException e) {
                throw new Error(e);
            }
        }

        @JavascriptInterface
        public void putFloat(String name, float value) {
            try {
                result.put(name, value);
                Log.i("JSDialog", "Put name=" + name + ", value=" + value);
            } catch (JSONException e) {
                throw new Error(e);
            }
        }

        @JavascriptInterface
        public void putBoolean(String name, boolean value) {
            try {
                result.put(name, value);
                Log.i("JSDialog", "Put name=" + name + ", value=" + value);
            } catch (JSONException e) {
                throw new Error(e);
            }
        }

        @JavascriptInterface
        public Object get(String name) {
            try {
                return result.get(name);
            } catch (JSONException e) {
                return null;
            }
        }

        @JavascriptInterface
        public String getObject(String name) {
            try {
                return result.getJSONObject(name).toString();
            } catch (JSONException e) {
                return null;
            }
        }

        @JavascriptInterface
        public String getArray(String name) {
            try {
                return result.getJSONArray(name).toString();
            } catch (JSONException e) {
                return null;
            }
        }

        @JavascriptInterface
        public String getString(String name) {
            try {
                return result.getString(name);
            } catch (JSONException e) {
                return null;
            }
        }

        @JavascriptInterface
        public boolean getBoolean(String name) {
            try {
                return result.getBoolean(name);
            } catch (JSONException e) {
                return false;
            }
        }

        @JavascriptInterface
        public int getInt(String name) {
            try {
                return result.getInt(name);
            } catch (JSONException e) {
                return 0;
            }
        }

        @JavascriptInterface
        public double getFloat(String name) {
            try {
                return result.getDouble(name);
            } catch (JSONException e) {
                return 0.0;
            }
        }
    }
}
