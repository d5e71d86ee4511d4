/*
 * Exposes one-shot vibration and cancel to page script through the system Vibrator, fetched from
 * the web view's context on every call. Both methods return a JSON string, either {"ok":true} or
 * {"error":"..."}, so failures reach the script as data rather than as exceptions.
 */
package com.norteren.ab;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class JSVibrator {

    public JSVibrator(WebView webView) {
        this.webView = webView;
    }

    private Vibrator vibrator() {
        return (Vibrator) webView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    // Vibrates for ms milliseconds. Returns {"ok":true}, or {"error":"..."} when it fails, for
    // example without the VIBRATE permission.
    @JavascriptInterface
    public
    String vibrate(long ms) {
        JSONObject result = new JSONObject();
        try {
            // From Android O the VibrationEffect API is used at the device's default strength;
            // older systems take the duration directly through vibrate(long).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                vibrator().vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
            else
                vibrator().vibrate(ms);
            result.put("ok", true);
        } catch (Throwable e) {
            try { result.put("error", e.toString()); } catch (Throwable e2) {}
        }
        return result.toString();
    }

    // Stops any vibration in progress.
    @JavascriptInterface
    public
    String cancel() {
        JSONObject result = new JSONObject();
        try {
            vibrator().cancel();
            result.put("ok", true);
        } catch (Throwable e) {
            try { result.put("error", e.toString()); } catch (Throwable e2) {}
        }
        return result.toString();
    }

    private final WebView webView;
}
