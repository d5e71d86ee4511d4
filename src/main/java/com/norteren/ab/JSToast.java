/*
 * Lets page script show a short or long toast. The call returns at once, and the toast appears
 * later on the UI thread through the web view's message queue.
 */
package com.norteren.ab;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class JSToast {

    public JSToast(WebView webView) {
        this.webView = webView;
    }

    // Shows message as a toast, LENGTH_LONG when longer is true and LENGTH_SHORT otherwise.
    // Script calls arrive on a background thread, so the toast is posted to the UI thread.
    @JavascriptInterface
    public
    void show(final String message, final boolean longer) {
        // A null message is logged and dropped instead of being passed to makeText.
        if (message == null) {
            Log.w("JSToast", "message is null");
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                int duration = longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast.makeText(webView.getContext(), message, duration).show();
            }
        });
    }

    private final WebView webView;
}
