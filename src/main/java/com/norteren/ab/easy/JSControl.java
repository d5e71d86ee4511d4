/*
 * Exposes script execution, event dispatch and feedback to JavaScript running in a WebView. All of
 * them are routed to an Easy instance, which comes from setup or, when that was never called, is
 * fetched lazily from the EasyActivity hosting the WebView.
 */
package com.norteren.ab.easy;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norteren.ab.Utils;
import com.norteren.app.Feedback;

public class JSControl {

    private WebView webView;
    private Easy easy;

    public JSControl(WebView webView) {
        this.webView = webView;
    }

    public void setup(Easy easy) {
        this.easy = easy;
    }

    /**
     * Utils.toActivity resolves the WebView's context to an Activity; if that is not an
     * EasyActivity, easy stays null and only the context class is logged.
     */
    private void obtainEasy() {
        if (easy == null) {
            Activity activity = Utils.toActivity(webView.getContext());
            if (activity instanceof EasyActivity) {
                easy = ((EasyActivity) activity).getEasy();
                Log.i("JSControl", "easy set to " + easy);
            } else {
                Log.i("JSControl", "activity=" + activity + ", context class=" + webView.getContext().getClass());
            }
        }
    }


    /**
     * Runs on the JavaScript bridge thread and hands the code to Easy.executeOnMainThread; errors
     * are logged and then rethrown to the bridge.
     */
    @JavascriptInterface
    public void execute(String code) {
        try {
            if (easy == null) obtainEasy();
            easy.executeOnMainThread(code);
        } catch (Throwable ex) {
            Log.e("JSControl", "execute", ex);
            throw ex;
        }
    }

    @JavascriptInterface
    public void dispatchEvent(String name, String json) {
        // Posted to the WebView's thread so that Easy.dispatchEvent runs there instead of on the
        // bridge thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (easy == null) obtainEasy();
                    easy.dispatchEvent(name, json);
                } catch (Throwable ex) {
                    Log.e("JSControl", "execute", ex);
                    throw ex;
                }
            }
        });
    }

    @JavascriptInterface
    public void feedback(String json) {
        try {
            if (easy == null) obtainEasy();
            Feedback.sendHome(json, easy, false);
        } catch (Throwable ex) {
            Log.e("JSControl", "feedback", ex);
            throw ex;
        }
    }

}
