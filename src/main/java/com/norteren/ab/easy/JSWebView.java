/*
 * Gives JavaScript in one WebView native calls for cache, history, zoom and printing, key-value
 * storage on the view, app-internal broadcasts in both directions, and a native action mode whose
 * clicks come back as DOM events. Calls that touch the WebView are posted from the bridge thread
 * to the view's thread. Subscribed broadcast actions live in the actions set. The single receiver
 * is registered again with a fresh filter whenever that set changes or the view attaches to a
 * window, and is unregistered on detach. Broadcasts and action mode events reach the page through
 * fireEvent.
 */
package com.norteren.ab.easy;

import android.app.BroadcastOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.WebViewCompat;

import com.norteren.ab.Utils;
import com.norteren.ab.WebViewHelper;
import com.norteren.app.MenuReference;
import com.norteren.easy.R;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSWebView {


    /**
     * Mirrored into the view tag, so code holding only the WebView can read the current logic.
     */
    private String backButtonLogic = "useHistoryOrDefault";

    private WebView webView;

    public JSWebView(WebView webView) {
        this.webView = webView;
        // Ties the receiver to the window: attaching registers it with the current actions and
        // detaching unregisters it, so broadcasts arrive only while the view is attached.
        webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                register();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                unregister();
            }
        });
    }

    public void setup(Easy easy) {

    }

    @JavascriptInterface
    public void setBackButtonLogic(String logic) {
        // A null argument resets the logic to the default rather than storing null in the tag.
        this.backButtonLogic = (logic == null ? "useHistoryOrDefault" : logic);
        webView.setTag(R.id._backButtonLogic_, backButtonLogic);
    }

    @JavascriptInterface
    public void clearCache() {
        // Passing true also deletes the disk cache; the call is posted because WebView methods
        // must run on the view's own thread, not the bridge thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
            }
        });
    }

    @JavascriptInterface
    public void clearHistory() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        });
    }

    /**
     * Parses the text before the first dot of the WebView package's versionName, so a versionName
     * of "12.3" yields 12.
     */
    @JavascriptInterface
    public int version() {
        String ver = WebViewCompat.getCurrentWebViewPackage(webView.getContext()).versionName;
        int dot = ver.indexOf('.');
        ver = ver.substring(0, dot);
        return Integer.parseInt(ver);
    }

    /**
     * A set, so a duplicate subscription collapses and one unsubscribe removes it.
     */
    private final HashSet<String> actions = new HashSet<>();

    /**
     * Builds a new filter from every subscribed action on each call; the flags overload of
     * registerReceiver only exists from API 26, so older versions use the two-argument form.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
            Log.i("JSWebView", "Registering for action=" + action);
        }
        Context context = webView.getContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Errors are logged and swallowed, because unregistering a receiver that is not registered
     * throws, for example on the first subscription before the view has attached.
     */
    private void unregister() {
        try {
            webView.getContext().unregisterReceiver(receiver);
        } catch (Throwable ex) {
            Log.e("JSWebView", "unregister", ex);
        }
    }

    /**
     * Dropping the old registration first leaves the receiver matching exactly the current actions
     * set.
     */
    private void reregister() {
        unregister();
        register();
    }

    @JavascriptInterface
    public void registerForBroadcast(String action) {
        try {
            Log.i("JSWebView", "registerForBroadcast for action=" + action);
            actions.add(action);
            reregister();

        } catch (Throwable ex) {
        }
    }

    @JavascriptInterface
    public void unregisterForBroadcast(String action) {
        Log.i("JSWebView", "unregisterForBroadcast for action=" + action);
        actions.remove(action);

        reregister();
    }

    /**
     * Turns each matching broadcast into a DOM event named after its action. The detail JSON holds
     * the action and flags plus, when present, the data URI, MIME type, extras and an own flag,
     * for example {"action":"x","flags":16}. A broadcast that arrives after the view detached
     * unregisters the receiver and is dropped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!webView.isAttachedToWindow()) {
                    // The webView is detached, so unsubscribe and return
                    unregister();
                    return;
                }

                String action = intent.getAction();
                JSONObject jo = new JSONObject();
                jo.put("action", action);
                Uri uri = intent.getData();
                if (uri != null) jo.put("data", uri.toString());
                String type = intent.getType();
                if (type != null) jo.put("type", type);
                int flags = intent.getFlags();
                jo.put("flags", flags);
                Bundle b = intent.getExtras();
                if (b != null) {
                    JSONObject extras = Utils.bundleToJSONObject(b);
                    jo.put("extras", extras);
                }
                // Only the sender's identity, which the system shares since Android 14 when the
                // sender allows it (as send() does), shows the broadcast is this app's own.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context.getPackageName().equals(getSentFromPackage())) {
                    jo.put("own", true);
                }
                String detail = jo.toString();

                fireEvent(action, detail);

                Log.i("JSWebView", "onReceive action=" + action + ", detail=" + detail);

            } catch (Throwable ex) {
                Log.e("JSWebView", "error", ex);
            }
        }
    };

    @JavascriptInterface
    public void print() {
        Log.i("JSWebView", "print");
        // Prints the page through the system print service with default attributes; the job is
        // named Job_ plus the page title, so a page titled Invoice gives Job_Invoice.
        webView.post(new Runnable() {
            @Override
            public void run() {
                PrintManager printManager =
                        (PrintManager) webView.getContext().getSystemService(Context.PRINT_SERVICE);
                String jobName = "Job_" + webView.getTitle();
                PrintDocumentAdapter printAdapter =
                        webView.createPrintDocumentAdapter(jobName);
                printManager.print(jobName, printAdapter,
                        new PrintAttributes.Builder().build());
            }
        });
    }

    /**
     * Expects a WebSettings LOAD_ constant such as LOAD_DEFAULT (-1) or LOAD_NO_CACHE (2);
     * exceptions thrown by the setter are ignored.
     */
    @JavascriptInterface
    public void setCacheMode(int cacheMode) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.getSettings().setCacheMode(cacheMode);
                } catch (Throwable ex) {

                }
            }
        });
    }


    @JavascriptInterface
    public void setConsoleId(String consoleId) {
    }

    @JavascriptInterface
    public void setOutput(boolean console, boolean log) {

    }

    /**
     * Sends an app-internal broadcast. setPackage limits delivery to this app, and every top-level
     * JSON value becomes a string extra, so {"n":5,"o":{"a":1}} gives extras n="5" and
     * o="{"a":1}". On Android 14 and later the sender identity is shared, which lets receiving
     * views mark the event as own. Malformed JSON sends nothing.
     */
    @JavascriptInterface
    public void send(String action, String jsonStr) {
        Intent intent = new Intent(action);
        intent.setPackage(webView.getContext().getPackageName());
        try {
            JSONObject jo = new JSONObject(jsonStr);
            Iterator<String> iter = jo.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                intent.putExtra(key, jo.get(key).toString());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                webView.getContext().sendBroadcast(intent, null, BroadcastOptions.makeBasic().setShareIdentityEnabled(true).toBundle());
            } else {
                webView.getContext().sendBroadcast(intent);
            }
        } catch (JSONException ex) {
            Log.e("AdvancedWebView", "send", ex);
        }
    }

    /**
     * Instantiates the named class and adds it as a JavaScript interface under name. A constructor
     * taking a WebView is preferred, and the no-argument constructor is used only when that lookup
     * fails. If the WebView constructor exists but throws, ct is already set, so nothing is added
     * and the result is false.
     */
    private boolean addObject(String name, String className) {
        Object jsObject;
        try {
            Class cls = Class.forName(className);
            Constructor ct = null;
            jsObject = null;

            // trying search constructor with one parameter WebView
            try {
                ct = cls.getConstructor(WebView.class);
                jsObject = ct.newInstance(webView);
            } catch (Throwable ex) {

            }

            // if constructer with compatible parameter not found, try default constructor
            if (ct == null) {
                jsObject = cls.newInstance();
            }

            if (jsObject != null) {
                webView.addJavascriptInterface(jsObject, name);
                return true;
            } else {
                return false;
            }
        } catch (Throwable ex) {
            Log.e("AdvancedWebView", "addInterface", ex);
            return false;
        }
    }

    @JavascriptInterface
    public void enableZoom(boolean enable) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebSettings ws = webView.getSettings();
                ws.setBuiltInZoomControls(enable);
                ws.setDisplayZoomControls(false);
            }
        });
    }

    /**
     * App-defined resource ids start at 0x7f000000. For these, the entry name after the slash is
     * returned, so pkg:id/browser gives browser; other ids come back as decimal text, so a view
     * without an id gives -1.
     */
    @JavascriptInterface
    public String getId() {
        int id = webView.getId();
        if (id >= 0x7f000000) {
            String name = webView.getContext().getResources().getResourceName(id);
            if (name != null)
                return name.substring(name.indexOf('/') + 1);
        }

        return "" + id;
    }

    private String argument;

    @JavascriptInterface
    public String getArgument() {
        return argument;
    }

    @JavascriptInterface
    public void setArgument(String argument) {
        this.argument = argument;
    }

    @JavascriptInterface
    public String getMapValue(String key) {
        // A null stored value stays null; any other value is returned as its toString.
        Object ret = com.norteren.app.View.getMapValue(webView, key);
        if (ret == null) {
            return null;
        } else {
            return ret.toString();
        }
    }

    @JavascriptInterface
    public void setMapValue(String key, String value) {
        com.norteren.app.View.setMapValue(webView, key, value);
    }

    @JavascriptInterface
    public String getPackageName() {
        return webView.getContext().getPackageName();
    }

    @JavascriptInterface
    public int getUTF8Length(String s) {
        // Counts bytes in the platform default charset, which on Android is UTF-8, so "aé" gives
        // 3; null gives 0.
        if (s == null) return 0;
        return s.getBytes().length;
    }

    /**
     * Also delivers the broadcast and action mode events raised internally.
     */
    @JavascriptInterface
    public void fireEvent(String name, String detailJSON) {
        WebViewHelper.fireEvent(name, detailJSON, webView);
    }


    /**
     * Shows a native action mode built from the menu resource named menuName. jsonString maps item
     * id names to settings, for example {"copy":{"enabled":false,"finish":false}}. Nothing is
     * shown when the menu is unknown or the JSON is malformed.
     */
    @JavascriptInterface
    public void startActionMode(String menuName, String jsonString) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                int id = webView.getResources().getIdentifier(menuName,
                        "menu", webView.getContext().getPackageName());
                if (id <= 0) {
                    Log.e("AdvancedWebView", "No menu with name '" + menuName + "'");
                    return;
                }

                JSONObject data = null;
                if (jsonString != null) {
                    try {
                        data = new JSONObject(jsonString);
                    } catch (JSONException ex) {
                        Log.e("AdvancedWebView", "Invalid JSON for the action mode of '" + menuName + "'", ex);
                        return;
                    }
                }
                JSONObject finalData = data;
                webView.startActionMode(new ActionMode.Callback() {

                    MenuEventListener listener;

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // With an Easy wrapper, the menu is built and handled through
                        // MenuReference, whose invalidator makes the mode run onPrepareActionMode
                        // again; without one, the resource is inflated as is.
                        com.norteren.app.WebView easyWebView = (com.norteren.app.WebView) com.norteren.app.View.getEasyView(webView, null);
                        if (easyWebView != null) {
                            listener = MenuReference.setupMenu(easyWebView, id, easyWebView.makeNewScope(), new MenuInvalidator() {
                                @Override
                                public void invalidate(Menu menu) {
                                    mode.invalidate();
                                }
                            });
                            listener.onCreate(menu);
                        } else {
                            mode.getMenuInflater().inflate(id, menu);
                        }
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        if (listener != null) {
                            listener.onPrepare(menu);
                        }
                        // Overrides are applied after the listener's own preparation, so JSON
                        // values win. Keys that name no id resource or no item in this menu are
                        // skipped, and only the enabled, visible and title fields that are present
                        // are changed.
                        if (finalData != null) {
                            Iterator<String> iter = finalData.keys();
                            Context context = webView.getContext();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                int id = context.getResources().getIdentifier(key, "id", context.getPackageName());
                                if (id > 0) {
                                    MenuItem item = menu.findItem(id);
                                    if (item != null) {
                                        JSONObject itemData = finalData.optJSONObject(key);
                                        if (itemData != null) {

                                            if (itemData.has("enabled")) {
                                                item.setEnabled(itemData.optBoolean("enabled", item.isEnabled()));
                                            }

                                            if (itemData.has("visible")) {
                                                item.setVisible(itemData.optBoolean("visible", item.isVisible()));
                                            }

                                            if (itemData.has("title")) {
                                                item.setTitle(itemData.optString("title", item.getTitle().toString()));
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // An item the listener handles ends processing here: no event fires and
                        // the mode is left as the listener set it.
                        if (listener != null) {
                            if (listener.onItemSelected(item)) return true;
                        }
                        // Turns the id back into its entry name so it matches the JSON keys,
                        // falling back to the number when there is no name.
                        int id = item.getItemId();
                        String idName;
                        if (id <= 0) {
                            idName = "" + id;
                        } else {
                            try {
                                String name = webView.getContext().getResources().getResourceName(id);
                                idName = name.substring(name.indexOf('/') + 1);
                            } catch (Resources.NotFoundException ex) {
                                idName = "" + id;
                            }
                        }

                        JSONObject detail = new JSONObject();
                        try {
                            detail.put("menu", menuName);
                            detail.put("id", idName);
                        } catch (JSONException ex) {

                        }
                        fireEvent("actionModeItemClicked", detail.toString());
                        // Unless the item's settings say otherwise, the mode closes and the click
                        // counts as consumed, so {"paste":{"finish":false}} keeps the mode open
                        // after paste.
                        boolean finish = true;
                        boolean consume = true;
                        if (finalData != null) {
                            JSONObject itemData = finalData.optJSONObject(idName);
                            if (itemData != null) {
                                finish = itemData.optBoolean("finish", true);
                                consume = itemData.optBoolean("consume", true);
                            }
                        }
                        if (finish) {
                            mode.finish();
                        }
                        return consume;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Fires whenever the mode closes, by item, back button or code, with
                        // detail {"menu": menuName}.
                        JSONObject detail = new JSONObject();
                        try {
                            detail.put("menu", menuName);
                        } catch (JSONException ex) {

                        }
                        fireEvent("actionModeDestroyed", detail.toString());
                    }
                });
            }
        });
    }

}
