/*
 * Gives page script plain-text read and write access to the system clipboard, looking up the
 * ClipboardManager from the web view's context on every call rather than keeping it.
 */
package com.norteren.ab;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JSClipboard {

    public JSClipboard(WebView webView) {
        this.webView = webView;
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    // The text the clipboard holds, or null when it holds none.
    @JavascriptInterface
    public
    String getText() {
        CharSequence text = clipboard().getText();
        // toString drops any styled spans, so script gets plain text.
        return text == null ? null : text.toString();
    }

    // A null text leaves the clipboard untouched rather than clearing it.
    @JavascriptInterface
    public
    void setText(String text) {
        if (text != null)
            clipboard().setText(text);
    }

    private final WebView webView;
}
