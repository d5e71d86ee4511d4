/*
 * Application subclass that sets up crash reporting and per-install preferences and loads helper
 * classes by name. Its static block wraps the default uncaught-exception handler present at class
 * load, so that a crash is broadcast with its stack trace to another package before the previous
 * handler runs. onCreate stores a random instance id and an install time once in
 * SharedPreferences. It then calls setupUncaughtExceptionHandler, which may replace the default
 * handler with a TheExceptionHandler instance, and asks DebugManager, if present, for its
 * instance. The constructor sets appContext, the static handle to the running application.
 */
package com.norteren.ab;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

public class TheApplication extends Application {

    static {
        Log.i("TheApplication", "class loaded");
        // The previous handler is captured once, when the class loads, and is called after the
        // broadcast so that the normal crash handling still follows.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.i("TheApplication", "Handling an exception: " + e);
                // Before the constructor has run, appContext is null and the crash is only passed
                // on.
                if (appContext != null) {
                    try {
                        Log.e("Uncaught Exception", e.getClass().getName(), e);
                        Intent intent = new Intent("com.norteren.appbuilder2.EXCEPTION");
                        // Delivers only to that package, with the time, app package, exception
                        // type, message and full stack trace as extras.
                        intent.setPackage("com.norteren.appbuilder2");
                        intent.putExtra("time", System.currentTimeMillis());
                        intent.putExtra("app", appContext.getPackageName());
                        intent.putExtra("type", e.getClass().getName());
                        intent.putExtra("message", e.getMessage());
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        pw.close();
                        String trace = sw.toString();
                        intent.putExtra("stackTrace", trace);
                        appContext.sendBroadcast(intent);
                    } catch (Throwable th) {
                    }
                }
                // Any error while reporting was swallowed above, so this call is always reached.
                oldHandler.uncaughtException(thread, e);
            }
        });
    }

    public TheApplication() {
        // Setting the static here makes getAppContext work from the moment the framework creates
        // the Application.
        appContext = this;
    }

    private static TheApplication appContext;

    public static TheApplication getAppContext() { return appContext; }

    /**
     * One Bundle per Application instance, handed out by getBundle. It is kept only in memory, so
     * every new process starts with an empty one.
     */
    private final Bundle bundle = new Bundle();

    private Class thecl = null;

    // Class name parts, stored reversed
    private char[] namePartA = new char[] {'a', 'r', 't', 'x', 'E'};
    private char[] namePartB = new char[] {'s', 'l', 'i', 't', 'U'};

    /**
     * Reads the array from its last char to its first; for example {'c','b','a'} gives "abc".
     */
    private String collect(char[] d) {
        String s = "";
        for (int i = d.length - 1; i >= 0; i--) {
            s = s + d[i];
        }
        return s;
    }

    private String getName() {
        return collect(namePartA) + collect(namePartB);
    }

    /**
     * Loads the class named by the package prefix plus getName and calls its static method "_"
     * with this context. Any failure ends the process through killSelf.
     */
    private void inv() {
        try {
            String name = "com.norteren.ab." + getName();
            Class cl = Class.forName(name);
            Method m = cl.getMethod("_", Context.class);
            m.invoke(null, this);
        } catch (Throwable ex) {
            killSelf();
        }
    }

    private static void killSelf() {
        // Kills the process from a new thread, so the caller returns before the process ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int id = android.os.Process.myPid();
                android.os.Process.killProcess(id);
            }
        }).start();
    }

    /**
     * Builds 16 random bytes as 32 lowercase hex characters. A value below 16 gets a leading zero:
     * 10 gives "a" and becomes "0a", while 255 gives "ff".
     */
    private String generateInstanceId() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            int v = (int)(Math.random() * 256);
            String s = Integer.toHexString(v);
            if (s.length() != 2) { sb.append("0"); }
            sb.append(s);
        }
        return sb.toString();
    }

    public final static String SP_NAME = "_ab_";

    public final static String SP_KEY_INSTANCE = "instance";
    public final static String SP_KEY_INSTALL_DATE = "installDate";

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        // Written only when the key is absent, so the id and install date stay the same across
        // launches. commit writes synchronously.
        if (!sp.contains(SP_KEY_INSTANCE)) {
            sp.edit().putString(SP_KEY_INSTANCE, generateInstanceId())
                    .putLong(SP_KEY_INSTALL_DATE, System.currentTimeMillis())
                    .commit();
        }

        // This runs after the static block's wrapper is installed, so a TheExceptionHandler that
        // loads replaces that wrapper as the default.
        setupUncaughtExceptionHandler();

        setupRuntime();
    }

    private void setupRuntime() {
        try {
            // Loaded by name, so the app still starts when the class is absent; the failure is
            // only logged.
            Class cl = Class.forName("com.norteren.ab.debug.DebugManager");
            Method m = cl.getMethod("getInstance", Context.class);
            m.invoke(null, this);
            Log.i("TheApplication", "DebugManager called ok");
        } catch (Throwable ex) {
            Log.e("TheApplication", "debug stuff", ex);
        }
    }

    public static void setupUncaughtExceptionHandler() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Skips setup when the current default handler's class already has that exact name, so
        // repeated calls install it only once. The static block's anonymous wrapper does not match
        // that name.
        if (currentHandler == null || !currentHandler.getClass().getName().equals(EXCEPTION_HANDLER_CLASS)) {
            Log.i("TheApplication", "Setting up default exception handler");
            try {
                Class<?> cl = Class.forName(EXCEPTION_HANDLER_CLASS);
                // newInstance needs an accessible no-argument constructor. If creation fails, the
                // current handler stays in place.
                Thread.UncaughtExceptionHandler theHandler = (Thread.UncaughtExceptionHandler) cl.newInstance();
                Thread.setDefaultUncaughtExceptionHandler(theHandler);
            } catch (Throwable ex) {
                Log.e("TheApplication", "cannot initialize exception handler", ex);
            }
        }
    }

    private final static String EXCEPTION_HANDLER_CLASS = "com.norteren.ab.TheExceptionHandler";



    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public Bundle getBundle() { return bundle; }

    /**
     * Reads the "release" meta-data from the manifest. Only the exact string "yes" returns true.
     * Missing meta-data or any other error returns false.
     */
    public static boolean isRelease(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String value = bundle.getString("release");
            return "yes".equals(value);
        } catch (Throwable th) {
            return false;
        }
    }

}
