package com.norteren.ab.easy;

/**
 * Callback for web view load errors, given the error code, failing URL and description.
 */
public interface WebViewErrorListener {
    void onWebViewError(int errorCode, String failingUrl, String description);
}
