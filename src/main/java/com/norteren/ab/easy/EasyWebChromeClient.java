/*
 * Turns the WebView's browser-interface callbacks into Android dialogs and activity calls. File
 * chooser requests start a system chooser, and the reply comes back through a one-time handler on
 * easy.events for "onActivityResult". Permission requests, geolocation requests and JavaScript
 * alert, confirm and prompt each show an AlertDialog built by createDialogBuilder, whose theme and
 * alert title page JavaScript can set. Console messages go to the Android log and to the Console
 * overlay. Full-screen custom views replace the activity's content: onShowCustomView saves
 * orientation and visibility state into fields, and onHideCustomView restores them, so the two
 * calls must come in pairs.
 */
package com.norteren.ab.easy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.norteren.ab.Console;
import com.norteren.ab.Utils;
import com.norteren.easy.R;

/**
 * Keeps the WebView it serves and the Easy instance whose events, activity, resources and
 * appContext the callbacks use.
 */
public class EasyWebChromeClient extends WebChromeClient {
    public final WebView webView;
    public final Easy easy;

    public EasyWebChromeClient(Easy easy, WebView webView) {
        this.webView = webView;
        this.easy = easy;
    }

    @JavascriptInterface
    public void setAlertTheme(String themeName) {
        // getIdentifier returns 0 when no style of that name exists in the app package, and
        // createDialogBuilder then falls back to the default dialog theme.
        this.alertThemeId = webView.getResources().getIdentifier(
                themeName, "style", webView.getContext().getPackageName());
    }

    @JavascriptInterface
    public void setAlertTitle(String message) {
        // Only onJsAlert reads this title; while it is null, alerts show no title.
        this.alertTitle = message;
    }

    /**
     * 0 means no theme has been chosen, which is the default for an int field.
     */
    private int alertThemeId;
    private String alertTitle;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        com.norteren.app.WebView.updateProgress(webView, newProgress);
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams
    ) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = fileChooserParams.getAcceptTypes();
        if (types == null || types.length == 0 || types[0] == null || types[0].length() == 0) {
            types = new String[]{"*/*"};
        }
        intent.setType(types[0]);
        boolean multipleFiles = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        if (multipleFiles) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // The handler is registered before the activity starts so the result cannot arrive before
        // anyone is listening. It ignores results with any other request code, and for 3453 every
        // path calls filePathCallback once, with null meaning cancelled.
        easy.events.addHandler("onActivityResult", new Events.Handler() {
            @Override
            public Object onEvent(String eventName, Object... args) {
                int requestCode = (Integer) args[0];
                int resultCode = (Integer) args[1];
                Intent retIntent = (Intent) args[2];
                if (requestCode == 3453) {
                    if (resultCode != Activity.RESULT_OK || retIntent == null) {
                        filePathCallback.onReceiveValue(null);
                        return null;
                    }
                    // Multi-select results arrive as ClipData, and picking three files gives a
                    // three-element array. If the picker still returns a single item without
                    // ClipData, control falls through to getData below.
                    if (multipleFiles) {
                        ClipData clipData = retIntent.getClipData();
                        if (clipData != null) {
                            int itemCount = clipData.getItemCount();
                            Uri[] uris = new Uri[itemCount];
                            for (int i = 0; i < itemCount; ++i) {
                                ClipData.Item item = clipData.getItemAt(i);
                                uris[i] = item.getUri();
                            }
                            filePathCallback.onReceiveValue(uris);
                            return null;
                        }
                    }
                    // A single pick is wrapped in a one-element array, because the callback always
                    // takes an array.
                    if (retIntent != null && retIntent.getData() != null) {
                        Uri uri = retIntent.getData();
                        Uri[] uris = new Uri[]{uri};
                        filePathCallback.onReceiveValue(uris);
                    } else {
                        filePathCallback.onReceiveValue(null);
                    }
                }
                return null;
            }
        }, true);
        // The request code must match the 3453 checked in the handler. Returning true tells the
        // WebView that this client will answer filePathCallback.
        easy.activity.startActivityForResult(
                Intent.createChooser(intent, "Choose File"),
                3453
        );
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        // Builds "; R1; R2" from resources {R1, R2}, and the message later drops the leading "; "
        // to show "R1; R2". With no resources it stays empty.
        String resources = "";
        String[] requested;
        if ((requested = permissionRequest.getResources()) != null) {
            for (int i = 0; i < requested.length; ++i) {
                resources += "; " + requested[i];
            }
        }
        Log.i("EasyWebChromeClient", "onPermissionRequest: " + resources);
        // A one-element array acts as a mutable flag that the anonymous listeners can share.
        // Clicking a button also dismisses the dialog and fires onDismiss, so without the flag the
        // request would be answered twice.
        final boolean[] answered = new boolean[1];
        AlertDialog.Builder b = createDialogBuilder();
        // String.valueOf turns a null origin into the text "null" instead of failing.
        b.setTitle(String.valueOf(permissionRequest.getOrigin()));
        b.setMessage(resources.startsWith("; ") ? resources.substring(2) : resources);
        b.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!answered[0]) {
                    answered[0] = true;
                    // Grants exactly the resources the page asked for; none are filtered.
                    permissionRequest.grant(permissionRequest.getResources());
                }
            }
        });
        b.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!answered[0]) {
                    answered[0] = true;
                    permissionRequest.deny();
                }
            }
        });
        AlertDialog d = b.create();
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!answered[0]) {
                    answered[0] = true;
                    permissionRequest.deny();
                }
            }
        });
        // Without this, a tap outside the dialog would dismiss it, and onDismiss would deny the
        // request.
        d.setCanceledOnTouchOutside(false);
        try {
            d.show();
        } catch (Throwable e) {
            Log.e("EasyWebChromeClient", "onPermissionRequest", e);
            if (!answered[0]) {
                answered[0] = true;
                permissionRequest.deny();
            }
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        Log.i("EasyWebChromeClient", "onGeolocationPermissionsShowPrompt origin=" + origin);
        try {
            // Passing 0 selects the default question text.
            showGeolocationPermissionDialog(origin, callback, 0);
        } catch (Throwable e) {
            Log.e("EasyWebChromeClient", "onGeolocationPermissionsShowPrompt", e);
            // If no dialog could be shown, access is denied with retain false, so the page is
            // asked again next time.
            callback.invoke(origin, false, false);
        }
    }

    public void showGeolocationPermissionDialog(final String origin, final GeolocationPermissions.Callback callback,
                                                int messageId) {
        // Any non-positive messageId falls back to the default question, so external callers can
        // pass their own string resource or 0.
        if (messageId <= 0) {
            messageId = R.string.geolocation_permission_question;
        }
        final AlertDialog.Builder b = createDialogBuilder();
        b.setTitle(origin);
        b.setMessage(messageId);
        b.setPositiveButton(R.string.geolocation_permission_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The third argument, retain, is true for both buttons, so WebView remembers the
                // choice for this origin.
                callback.invoke(origin, true, true);
            }
        });
        b.setNegativeButton(R.string.geolocation_permission_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, true);
            }
        });
        AlertDialog d = b.create();
        // Back-key cancellation counts as a remembered denial. onGeolocationPermissionsHidePrompt
        // also cancels through this path.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.invoke(origin, false, true);
            }
        });
        // Dismiss follows every button, cancel or hide, so the field never points to a closed
        // dialog.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                geolocationDialog = null;
            }
        });
        d.show();
        // Assigned only after show() succeeds. If show() throws, the field keeps its old value and
        // the caller's catch denies access.
        geolocationDialog = d;
    }

    private AlertDialog geolocationDialog;

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (geolocationDialog != null) {
            try {
                // cancel() fires the OnCancelListener, so the pending geolocation callback is
                // answered with a denial. Failures are ignored because the dialog may already be
                // gone.
                geolocationDialog.cancel();
            } catch (Throwable t) {
                // ignore
            }
            geolocationDialog = null;
        }
    }

    private boolean useLog = true;
    private boolean useConsole = true;

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        if (useLog) {
            // Writes the page's source, line and message to the Android log.
            Log.i("EasyWebChromeClient", "Console message:" + cm.sourceId() + ":" + cm.lineNumber() + ": " + cm.message());
        }
        if (useConsole) {
            Console console = Console.getInstance(easy.appContext);
            if (console.isActive()) {
                // The resource name "pkg:id/main_web" is cut at "/" to give "main_web" as the
                // label in the Console.
                String viewName = easy.resources.getResourceName(webView.getId());
                if (viewName == null) {
                    viewName = "(unknown)";
                } else {
                    String[] parts = viewName.split("/");
                    viewName = parts[1];
                }
                console.output(viewName, cm.sourceId(), cm.lineNumber(), cm.message());
            }
        }
        // Returning true marks the message as handled, so WebView does not log it again itself.
        return true;
    }

    private AlertDialog.Builder createDialogBuilder() {
        AlertDialog.Builder b;
        if (alertThemeId != 0) {
            // A non-zero alertThemeId comes from setAlertTheme and styles every dialog this class
            // builds.
            b = new AlertDialog.Builder(webView.getContext(), alertThemeId);
        } else {
            b = new AlertDialog.Builder(webView.getContext());
        }
        return b;
    }

    /**
     * One flag is shared by alert, confirm and prompt. Each resets it when it opens, and onDismiss
     * uses it to tell a button confirmation from a dismissal without one. That works because only
     * one of these dialogs is open at a time.
     */
    private boolean resultOk;

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        resultOk = false;
        AlertDialog.Builder b = createDialogBuilder();
        if (alertTitle != null) {
            b.setTitle(alertTitle);
        }
        b.setMessage(message);
        b.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resultOk = true;
                // resultOk is set before dismiss() so that the dismiss listener sees it and does
                // not cancel after the confirm.
                dialog.dismiss();
                result.confirm();
            }
        });
        AlertDialog d = b.create();
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal without pressing Close, such as the back key or an outside tap,
                // cancels the JavaScript alert so the page is not left blocked.
                if (!resultOk) {
                    result.cancel();
                }
            }
        });
        try {
            d.show();
        } catch (WindowManager.BadTokenException e) {
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        resultOk = false;
        AlertDialog.Builder b = createDialogBuilder();
        b.setMessage(message);
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resultOk = true;
                // The dismiss that follows sees resultOk true and leaves the confirmed result
                // alone.
                result.confirm();
            }
        });
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        AlertDialog d = b.create();
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!resultOk) {
                    result.cancel();
                }
            }
        });
        // Outside taps are blocked so that confirm answers only through a button or the back key.
        d.setCanceledOnTouchOutside(false);
        try {
            d.show();
        } catch (WindowManager.BadTokenException e) {
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        resultOk = false;
        AlertDialog.Builder b = createDialogBuilder();
        b.setMessage(message);
        // The input starts filled with defaultValue. If "abc" is edited to "abcd", OK returns
        // "abcd" to the script, and cancelling makes prompt() return null in the page.
        final EditText input = new EditText(view.getContext());
        input.setText(defaultValue);
        b.setView(input);
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resultOk = true;
                result.confirm(input.getText().toString());
            }
        });
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        AlertDialog d = b.create();
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!resultOk) {
                    result.cancel();
                }
            }
        });
        d.setCanceledOnTouchOutside(false);
        try {
            d.show();
        } catch (WindowManager.BadTokenException e) {
            result.cancel();
        }
        return true;
    }

    //helper vars
    private WebChromeClient.CustomViewCallback fullScreenCallback;
    /**
     * The fields below hold what onShowCustomView changed, so onHideCustomView can restore it.
     */
    private View fullScreenView;
    private int fullScreenSaveOrientation;
    private int fullScreenSaveSystemVisibility;
    private int fullScreenSaveVisibility;

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {

        // The callback is kept so onHideCustomView can tell WebView that the custom view is gone.
        fullScreenCallback = callback;
        fullScreenView = view;


        Activity activity = Utils.toActivity(webView.getContext());

        // The current orientation request is saved before landscape is forced, so it can be
        // restored later.
        fullScreenSaveOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // The current system UI flags are saved before the immersive full-screen flags replace
        // them.
        fullScreenSaveSystemVisibility = decorView.getSystemUiVisibility();

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE);

        // Hide the regular content and put the full screen view in front of it
        ViewGroup rootOfLayout = window.getDecorView().findViewById(android.R.id.content);
        // Child 0 of the content frame is taken to be the app's own layout. Its visibility is
        // saved and it is hidden.
        fullScreenSaveVisibility = rootOfLayout.getChildAt(0).getVisibility();
        rootOfLayout.getChildAt(0).setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        // The full-screen view is inserted at index 0, which moves the app layout to index 1.
        // onHideCustomView relies on this order when it removes index 0.
        rootOfLayout.addView(view, 0);
    }


    @Override
    public void onHideCustomView()
    {
        // The guard keeps a hide call without a matching show from removing the app's own layout.
        if(fullScreenView != null) {
            Activity activity = Utils.toActivity(webView.getContext());
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(fullScreenSaveSystemVisibility);
            ViewGroup rootOfLayout = window.getDecorView().findViewById(android.R.id.content);
            // Removing index 0 takes out the full-screen view, and the app layout returns to index
            // 0 before its saved visibility is restored.
            rootOfLayout.removeViewAt(0);
            rootOfLayout.getChildAt(0).setVisibility(fullScreenSaveVisibility);

            activity.setRequestedOrientation(fullScreenSaveOrientation);
            fullScreenView = null;
        }
        if(fullScreenCallback != null) {
            // The field is cleared before the callback runs, so a nested onHideCustomView call
            // cannot notify WebView twice.
            CustomViewCallback c = fullScreenCallback;
            fullScreenCallback = null;
            c.onCustomViewHidden();
        }
    }

}
