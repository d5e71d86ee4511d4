/*
 * Uploads a file over HTTPS for JavaScript without blocking the caller. uploadFile starts a new
 * thread and returns at once. The outcome arrives later through WebViewHelper.fireEvent:
 * "uploadFile.done" carries the response body, and "uploadFile.error" carries the exception
 * message.
 */
package com.norteren.ab;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class JSNetwork {

    public JSNetwork(WebView webView) {
        this.webView = webView;
    }

    /**
     * Wraps the message as {"error": message}. A null message makes put drop the key, so the
     * payload is "{}". Failures while firing are ignored.
     */
    private void sendError(String eventName, Throwable ex) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("error", ex.getMessage());
            WebViewHelper.fireEvent(eventName, jo.toString(), webView);
        } catch (Throwable e) { // ignore
        }
    }

    /**
     * The response body is sent as a JSON string under "response", so JSONObject handles quoting
     * and escaping.
     */
    private void sendResponse(String eventName, String response) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("response", response);
            WebViewHelper.fireEvent(eventName, jo.toString(), webView);
        } catch (Throwable e) { // ignore
        }
    }

    // params: json object encoded in string. "method" (defaults to POST) and "headers" can be set.
    // Content-type defaults to application/octet-stream
    // like: { "method":"POST", "headers":{ "Content-type":"", "otherHeader":"value" } }
    @JavascriptInterface
    public
    void uploadFile( final String path,  final String url,  final String json) {
        // Every call gets its own thread, so concurrent uploads don't wait for each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject parms = new JSONObject(json);
                    File file = new File(path);
                    // The cast accepts only HTTPS. An http URL throws ClassCastException, which
                    // the final catch reports as uploadFile.error.
                    HttpsURLConnection uc = (HttpsURLConnection) new URL(url).openConnection();
                    if (parms.has("method"))
                        uc.setRequestMethod(parms.getString("method"));
                    else
                        uc.setRequestMethod("POST");

                    // These defaults are set before the caller's headers, so a "headers" entry
                    // with the same key replaces them. For example, "Content-type":"image/png"
                    // overrides application/octet-stream.
                    uc.setRequestProperty("Content-type", "application/octet-stream");
                    uc.setDoOutput(true);
                    // File.length() is 0 for a missing file. The FileInputStream below then throws
                    // FileNotFoundException, which is reported as an error.
                    uc.setRequestProperty("Content-length", "" + file.length());

                    if (parms.has("headers")) {
                        JSONObject headers = parms.getJSONObject("headers");
                        Iterator<String> keys = headers.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = headers.getString(key);
                            uc.setRequestProperty(key, value);
                        }
                    }

                    InputStream is = new FileInputStream(file);
                    OutputStream os = uc.getOutputStream();
                    IOUtils.copyStream(is, os, true, false);
                    // HttpURLConnection throws IOException here for 4xx and 5xx statuses, so those
                    // uploads end as error events rather than done events.
                    InputStream responseStream = uc.getInputStream();
                    String response = IOUtils.readInputStreamToString(responseStream, "UTF-8");
                    uc.disconnect();
                    sendResponse("uploadFile.done", response);
                } catch (JSONException ex) {
                    sendError("uploadFile.error", ex);
                } catch (FileNotFoundException ex) {
                    sendError("uploadFile.error", ex);
                } catch (MalformedURLException ex) {
                    sendError("uploadFile.error", ex);
                } catch (IOException ex) {
                    sendError("uploadFile.error", ex);
                } catch (Throwable ex) {
                    sendError("uploadFile.error", ex);
                }
            }
        }).start();
    }

    private final WebView webView;


}
