/*
 * Process-wide console that records messages and exceptions as JSON objects. getInstance builds
 * the single instance on its first call, loading ConsoleImpl by reflection and falling back to an
 * inactive DummyConsole if that fails; later calls return the same instance. The two convenience
 * output methods build the JSON and hand it to the abstract output(String, JSONObject), but only
 * while isActive is true.
 */
package com.norteren.ab;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Console {
    private static Console theInstance;

    public abstract boolean isActive();

    public abstract void output(String id, JSONObject data);

    private static Console createConsole(Context context) {
        try {
            Class clazz = Class.forName("com.norteren.ab.ConsoleImpl");
            java.lang.reflect.Constructor constructor = clazz.getConstructor(Context.class);
            return (Console) constructor.newInstance(context);
        } catch (Throwable th) {
            Log.i("Console", "using dummy console");
            return new DummyConsole();
        }
    }

    public static Console getInstance(Context context) {
        // The context is used only on the first call; afterwards it is ignored.
        if (theInstance == null) {
            theInstance = createConsole(context);
        }
        return theInstance;
    }

    public void output(String origin, String src, int line, String message) {
        if (!isActive()) {
            return;
        }
        JSONObject j = new JSONObject();
        // The built object holds type "message", src, line and message; a JSONException drops it
        // without any output.
        try {
            j.put("type", "message");
            j.put("src", src);
            j.put("line", line);
            j.put("message", message);
            output(origin, j);
        } catch (JSONException e) {
        }
    }

    public void output(String origin, Throwable exception, String trace) {
        // Writes to logcat even when the console is inactive, because this line runs before the
        // active check returns.
        Log.i("Console", "output Throwable, active=" + isActive() + ", exception=" + exception);
        if (!isActive()) {
            return;
        }
        JSONObject j = new JSONObject();
        try {
            JSONObject ex = new JSONObject();
            ex.put("type", exception.getClass().getName());
            ex.put("message", exception.getMessage());
            j.put("exception", ex);
            j.put("trace", trace);
            output(origin, j);
        } catch (JSONException e) {
        }
    }

    private static class DummyConsole extends Console {
        private DummyConsole() {
        }

        @Override // com.norteren.ab.Console
        public boolean isActive() {
            return false;
        }

        @Override // com.norteren.ab.Console
        public void output(String origin, JSONObject j) {
        }
    }
}
