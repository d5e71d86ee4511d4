/*
 * Lets page script schedule system alarms. set parses a JSON string, builds a broadcast
 * PendingIntent aimed by class name at the receiver, turns the time into an absolute one and hands
 * everything to the AlarmManager method named in the request. Every failure, whether bad JSON, an
 * unknown type or an unknown method, comes back to the script as a JSON error string instead of an
 * exception.
 */
package com.norteren.ab;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * One instance per web view; its only state is that web view, used to reach the application
 * context.
 */
public class JSAlarm {

    // The wake-up receiver, named rather than imported: ab refers to support4 only by name, as
    // AdvancedWebView does with initOptionalIF.
    // It starts the app's first activity with the alarm's action as extra "receiverAction".
    private static final String RECEIVER = "com.norteren.support4.JSReceiver";

    public JSAlarm(WebView webView) {
        this.webView = webView;
    }

    // Sets an alarm that broadcasts to JSReceiver. Returns {"ok":true}, or {"error":"..."}.
    // params: json object encoded in string.
    //        action: optional. The broadcast action, passed on as "receiverAction"
    //        time:   optional, defaults to 0. Below 1471228928 it is relative to now, in ms
    //        type:   optional, defaults to "RTC_WAKEUP". The name of an AlarmManager constant
    //        method: optional, defaults to "set". One of set, setExact, setRepeating,
    //                setInexactRepeating, setAndAllowWhileIdle, setExactAndAllowWhileIdle
    //        period: the repeat interval in ms, for setRepeating and setInexactRepeating
    @JavascriptInterface
    public
    String set(String params) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jo = new JSONObject(params);
            // Uses the application context, so the intent and the receiver class are resolved
            // against the app rather than the current activity.
            Context context = webView.getContext().getApplicationContext();

            Intent intent = new Intent();
            // setClassName makes the intent explicit, aimed at one receiver class in this app.
            intent.setClassName(context, RECEIVER);
            // The null fallback makes action null when it is absent, so the intent then carries no
            // action at all.
            String action = jo.optString("action", null);
            if (action != null) intent.setAction(action);

            // A new request code for each alarm, so a new alarm does not replace an earlier one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, codeCounter.incrementAndGet(), intent,
                    PendingIntent.FLAG_IMMUTABLE);

            // Example: time 5000 becomes now + 5000 ms; a value at or above the threshold is used
            // as it stands, as milliseconds since the epoch.
            long time = jo.optLong("time", 0);
            if (time < 1471228928L) // relative time
                time += System.currentTimeMillis();
            // period stays 0 when absent; only the two repeating methods pass it on.
            long period = jo.optLong("period", 0);
            String type = jo.optString("type", "RTC_WAKEUP");
            // Reflection reads the public static int field of AlarmManager with this name, such as
            // RTC_WAKEUP or ELAPSED_REALTIME; an unknown name throws NoSuchFieldException, which
            // ends up in the error result.
            int intType = AlarmManager.class.getField(type).getInt(null);
            String method = jo.optString("method", "set");

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if ("set".equals(method))
                am.set(intType, time, alarmIntent);
            else if ("setExact".equals(method))
                am.setExact(intType, time, alarmIntent);
            else if ("setRepeating".equals(method))
                am.setRepeating(intType, time, period, alarmIntent);
            else if ("setInexactRepeating".equals(method))
                am.setInexactRepeating(intType, time, period, alarmIntent);
            else if ("setAndAllowWhileIdle".equals(method))
                am.setAndAllowWhileIdle(intType, time, alarmIntent);
            else if ("setExactAndAllowWhileIdle".equals(method))
                am.setExactAndAllowWhileIdle(intType, time, alarmIntent);
            else
                throw new IllegalArgumentException("Invalid method: " + method);
            result.put("ok", true);
        } catch (Throwable e) {
            // If even this put fails, the result stays empty and "{}" is returned.
            try { result.put("error", e.toString()); } catch (Throwable e2) {}
        }
        return result.toString();
    }

    private final WebView webView;
    // Shared by all web views, so alarms set from two of them do not replace each other.
    private static final AtomicInteger codeCounter = new AtomicInteger();
}
