/*
 * Turns a script value into JSON text and POSTs it as a form body to a feedback endpoint, normally
 * on a new thread. execute evaluates the message action, stringifies it with Rhino's NativeJSON
 * and passes the text to sendHome, which starts a thread running sendHomeOnThisThread. That method
 * adds headers describing the app and this install, writes the body, and turns every outcome,
 * exceptions included, into a status string. All three methods check the length limit, so each
 * entry point enforces it on its own.
 */
package com.norteren.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.norteren.ab.IOUtils;
import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.mozilla.javascript.NativeJSON;

public class Feedback extends AppObject implements Action {
    public static final String HOME_ADDR = "https://feedback.appmaker.example/feedback";
    /** The system property that points feedback at another address (a test's loopback server). */
    public static final String ADDR_PROPERTY = "ab.feedbackAddress";
    /**
     * The limit is 256 × 1024 = 262144 characters, counted on the text before URL encoding, so the
     * encoded body can be longer.
     */
    public static final int MAX_MESSAGE_LENGTH = 256 * 1024;

    private Action message;

    public Object execute(Scope scope) {
        Object messageValue = executeBoxed("message", message, scope);
        Object json;
        try {
            // A null replacer and null indent give compact JSON; a cyclic object or any other
            // stringify failure lands in the catch.
            json = NativeJSON.stringify(
                easy.cx(), scope.toScriptable(), messageValue, null, null);
        } catch (Throwable e) {
            // Concatenation turns any value, null included, into a non-null string, so the branch
            // below that sends nothing is reached only when stringify itself returns null.
            json = messageValue + "";
            if (debug()) debug("Could not stringify the message, converted using toString()");
        }

        if (json != null) {
            String message = json.toString();
            if (message.length() > MAX_MESSAGE_LENGTH) {
                if (debug()) debug("The message is too long: " + 
                           message.length() + " characters, limit=" + MAX_MESSAGE_LENGTH);
            } else {
                sendHome(message, easy, false);
                if (debug()) debug("Sent: " + json);
            }
        } else {
            if (debug()) debug("Could not stringify the message, nothing sent.");
        }
        return scope.result();
    }

    /**
     * Blocks on network I/O, so it must run off the Android main thread. Every throwable is
     * caught, so callers never see an exception. When encoded is true, message must already be the
     * complete form body.
     */
    public static String sendHomeOnThisThread(String message, Easy easy, boolean encoded) {
        try {
            if (message == null) message = "null";
            if (message.length() > MAX_MESSAGE_LENGTH) return "Message is too long";
            if (! encoded) {
                // Example: {"a":1} becomes _message_=%7B%22a%22%3A1%7D.
                message = "_message_=" + URLEncoder.encode(message);
            }
            URL url = new URL(System.getProperty(ADDR_PROPERTY, HOME_ADDR));
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("app-package", easy.appContext.getPackageName());
            con.setRequestProperty("app-version", getAppVersionName(easy.appContext));
            con.setRequestProperty("app-owner", getAppOwner(easy.appContext));
            SharedPreferences sp = easy.appContext.getSharedPreferences("_ab_", Context.MODE_PRIVATE);
            // If these keys are missing, the headers carry "unknown" for the instance and "0" for
            // the install date.
            String instanceId = sp.getString("instance", "unknown");
            con.setRequestProperty("app-instance", instanceId);
            String installDate = "" + sp.getLong("installDate", 0);
            con.setRequestProperty("app-install-date", installDate);
            String sdk = "" + Build.VERSION.SDK_INT;
            con.setRequestProperty("app-sdk", sdk);
            // All request headers must be set before connect; later changes are rejected. The body
            // needs doOutput set before connect too.
            con.setDoOutput(true);
            con.connect();

            try {
                OutputStream os = con.getOutputStream();
                os.write(message.getBytes());
                int responseCode = con.getResponseCode();
                String body = IOUtils.readInputStreamToString(con.getInputStream());
                Log.i("Feedback", "response code: " + responseCode + ", body=" + body);
                // Only 200 counts as success; a 201 or 204 returns the Error string.
                if (responseCode == HttpURLConnection.HTTP_OK) return "OK";
                return "Error: code=" + responseCode + ", message=" + body;
            } finally {
                con.disconnect();
            }

        } catch (Throwable e) {
            Log.e("Feedback", "error", e);
            return "Error: " + e;
        }
    }

    /**
     * Drops null or oversized messages without a word, then starts one new thread per call; the
     * status string is only logged.
     */
    public static void sendHome(final String message, final Easy easy, final boolean encoded) {
        if (message == null) return;
        if (message.length() > MAX_MESSAGE_LENGTH) return;
        new Thread(new Runnable() {
                public void run() {
                    sendHomeOnThisThread(message, easy, encoded);
                }
            }).start();
    }

    private static String getAppVersionName(Context context) {
        String packageName = context.getPackageName();
        String className = packageName + ".BuildConfig";
        try {
            // Reads the static VERSION_NAME field of the BuildConfig class named after the runtime
            // package; if no such class or field exists, the error is logged and "unknown"
            // returned.
            return (String) Class.forName(className).getDeclaredField("VERSION_NAME").get(null);
        } catch (Throwable ex) {
            Log.e("Feedback", "cannot get version name", ex);
            return "unknown";
        }
    }

    private static String getAppOwner(Context context) {
        try {
            // getIdentifier returns 0 when no "_appOwner_" string exists, and getString(0) then
            // throws, which the catch turns into "unknown".
            int id = context.getResources().getIdentifier("_appOwner_", "string", context.getPackageName());
            return context.getResources().getString(id);
        } catch (Throwable e) {
            return "unknown";
        }
    }
}
