/*
 * Does for the tests what the builder app and the device do around the app. app gives
 * Robolectric's application, installedByAppBuilder and forgetInstallCheck prepare the install
 * check, definition stores the app definition as an asset, and startMain launches Main. shorthand
 * expands compact JSON into full node trees. Callers reset the check and register the installer
 * before storing a definition, then call startMain.
 */
package com.renbetro.phthnh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;


import com.norteren.ab.Assets;
import com.norteren.ab.debug.DebugStart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** What App Builder and the device do around the app in a test. */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app installed by App Builder, which is itself installed with a signature of its own. */
    public static void installedByAppBuilder() {
        PackageManager pm = app().getPackageManager();
        // Records the builder's package as this app's installer, then installs package info for
        // that package so it exists with a signature.
        pm.setInstallerPackageName(app().getPackageName(), "com.norteren.appbuilder2");
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.norteren.appbuilder2";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.signatures = new Signature[]{new Signature("0123")};
        shadowOf(pm).installPackage(pi);
    }

    /** Makes the install check run afresh: a passed check is cached for the process. */
    public static void forgetInstallCheck() throws Exception {
        Field done = DebugStart.class.getDeclaredField("done");
        done.setAccessible(true);
        // Clearing the static flag makes DebugStart run its check again on the next start.
        done.setBoolean(null, false);
    }

    /** Puts an app definition where App Builder puts a modified one. */
    public static void definition(String json) throws Exception {
        // Encoded as UTF-8, so non-ASCII text in a definition survives the save.
        Assets.save(app(), new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), "_system_/app.easy");
    }

    /**
     * Starts Main through the launch intent, as the launcher does; like a device, it takes a screen
     * that finished in onCreate no further.
     */
    public static ActivityController<Main> startMain() {
        // Uses the launch intent from the package manager, so Main receives what a launch from the
        // launcher would pass.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).create();
        // A Main that finished during onCreate is not taken on to start, resume or visible.
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        // Runs the queued main-looper work, so actions started at startup have finished before the
        // caller checks toasts.
        ShadowLooper.idleMainLooper();
        return c;
    }

    /**
     * Makes a definition written in short whole: each node without an _id_ gets the next one, and a
     * plain string, boolean or number in a node's field or list stands for a String, Boolean,
     * Integer or Float node.
     */
    public static Object shorthand(Object value, int[] next) throws JSONException {
        // Arrays are rewritten in place, item by item, so items get their ids in order.
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) a.put(i, shorthand(a.get(i), next));
            return a;
        }
        if (!(value instanceof JSONObject)) {
            // Any other value that is not an object, including a Long or a Double, becomes a Float
            // node.
            String type = value instanceof String ? "String" : value instanceof Boolean ? "Boolean"
                    : value instanceof Integer ? "Integer" : "Float";
            // next is a one-element array, so the counter advances across the whole recursion. For
            // example, with next at 10000 the string "hi" becomes a String node with _id_ 10000
            // and value_ "hi", and next becomes 10001.
            return new JSONObject().put("_type", type).put("_id_", next[0]++).put("value_", value);
        }
        JSONObject o = (JSONObject) value;
        // A node keeps an _id_ it already has. The id is taken before the node's children are
        // visited, so a parent's number is below its children's.
        if (!o.has("_id_")) o.put("_id_", next[0]++);
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            // Fields whose names start or end with an underscore, such as _type or value_, are
            // left as they are, except list_, whose items are expanded in place.
            if (!k.startsWith("_") && !k.endsWith("_")) o.put(k, shorthand(o.get(k), next));
            else if (k.equals("list_")) shorthand(o.get(k), next);
        }
        return o;
    }
}
