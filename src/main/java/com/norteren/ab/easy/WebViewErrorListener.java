package com.norteren.ab.easy;

/**
 * Callback for web view load errors, given the error code, description and failing URL.
 */
public interface WebViewErrorListener {
    void onWebViewError(int errorCode, String description, String failingUrl);
}
