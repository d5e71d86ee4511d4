/*
 * Reads the device log by running logcat once in dump mode and returns the text. It can keep only
 * the lines that contain this process's id. The id is captured once, when the class loads.
 */
package com.norteren.ab;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JSLog {

    private WebView webView;
    private static final String processId;

    static {
        processId = Integer.toString(android.os.Process.myPid());
    }

    public JSLog(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public
    String read( boolean thisProcess) {
        return getLog(thisProcess).toString();
    }

    public static
    StringBuilder getLog( boolean thisProcess) {
        StringBuilder b = new StringBuilder();
        try {
            // "-d" makes logcat dump and exit, so the read loop ends. The "threadtime" format puts
            // the PID on each line.
            String[] command = new String[]{"logcat", "-d", "-v", "threadtime"};
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // This is a plain substring test, so with pid 123 a line showing 1234 is kept as
                // well.
                if (thisProcess && !line.contains(processId)) continue;
                b.append(line);
                b.append("\n");
            }
            bufferedReader.close();
        } catch (IOException ex) {
            Log.e("JSLog", "getLog failed", ex);
        }
        return b;
    }

}
