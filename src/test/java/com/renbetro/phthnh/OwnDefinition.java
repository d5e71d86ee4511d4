/*
 * Reads the app's packaged definition from assets and appends a test's feature nodes to each
 * Activity's features. It can also point every Fragment at a test layout and add that layout's
 * resource. The shorthand in these nodes is expanded before the definition is handed to Host and
 * Main is started; the controller is kept for later lifecycle steps. Small helpers wrap an action
 * in a Try that reports errors as a toast, collect the shown toast texts, and poll the main looper
 * until work on other threads is done.
 */
package com.renbetro.phthnh;

import com.norteren.ab.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Definitions made of the app's own definition with a test's nodes added to the Main activity's
 * features, written in short: every object gets the next free _id_, and a bare string, number or
 * boolean under a field name becomes a String, Integer, Float or Boolean node.
 */
final class OwnDefinition {
    private OwnDefinition() {
    }

    /** Starts Main behind the install check on the app's definition plus these activity features. */
    static Main start(String features) throws Exception {
        return start(app(features));
    }

    /** The same, with ContentFragment showing this layout; its views' nodes are in layoutView. */
    static Main start(String features, String layout, String layoutView) throws Exception {
        // Only app-level Fragment features are rewritten. Each must have layout.ref, or
        // getJSONObject throws JSONException.
        JSONObject app = app(features);
        JSONArray list = app.getJSONObject("features").getJSONArray("list_");
        for (int i = 0; i < list.length(); i++) {
            JSONObject f = list.getJSONObject(i);
            if ("Fragment".equals(f.getString("_type")))
                f.getJSONObject("layout").getJSONObject("ref").put("value_", "layout/" + layout);
        }
        // The layout name and layoutView are spliced into the JSON text unchanged, so layoutView
        // must be valid JSON, shorthand allowed. The resource is added at the end of the app-level
        // list.
        list.put(new JSONObject("{\"_type\":\"LayoutResource\",\"name\":\"" + layout + "\",\"view\":"
                + layoutView + "}"));
        return start(app);
    }

    private static JSONObject app(String features) throws Exception {
        // Throws if the asset is missing or if its text is not a JSON object.
        JSONObject app = new JSONObject(IOUtils.readInputStreamToString(
                Host.app().getAssets().open("_system_/app.easy")));
        // features must be the text of a JSON array. Its entries may be in shorthand, because
        // expansion happens later in start.
        JSONArray mine = new JSONArray(features);
        JSONArray list = app.getJSONObject("features").getJSONArray("list_");
        for (int i = 0; i < list.length(); i++) {
            JSONObject f = list.getJSONObject(i);
            // Every Activity in the app-level list gets the nodes, not only the first one.
            if ("Activity".equals(f.getString("_type"))) {
                JSONArray own = f.getJSONObject("features").getJSONArray("list_");
                for (int j = 0; j < mine.length(); j++) own.put(mine.get(j));
            }
        }
        return app;
    }

    /** The controller of the Main started last. */
    static ActivityController<Main> controller;

    private static Main start(JSONObject app) throws Exception {
        // Shorthand is expanded before toString, so Host receives the full form. The int array
        // gives 1000 as the starting number for the ids.
        Host.shorthand(app, new int[]{1000});
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        Host.definition(app.toString());
        // Kept in the static field so a test can drive Main's lifecycle afterwards. Each start
        // replaces it.
        controller = Host.startMain();
        return controller.get();
    }

    /** A Try of this action whose error shows as the toast "refused: " + its message. */
    static String refused(String action) {
        // action is spliced in as raw JSON. The error message is read in the onError Expression,
        // so the toast text is built when the error happens.
        return "{\"_type\":\"Try\",\"body\":" + action + ",\"onError\":{\"_type\":\"ShowToast\",\"message\":"
                + "{\"_type\":\"Expression\",\"text\":\"'refused: ' + error.getThrowable().getMessage()\"}}}";
    }

    /** The texts of the toasts shown, for a failure's message. */
    static String toasts() {
        StringBuilder sb = new StringBuilder();
        // Reads the private text field of each toast's shadow by reflection, in the order the
        // toasts were shown. Each text is followed by '|': two toasts give "a|b|", and none gives
        // an empty string.
        for (android.widget.Toast t : org.robolectric.Shadows.shadowOf(Host.app()).getShownToasts())
            sb.append(org.robolectric.util.ReflectionHelpers.getField(org.robolectric.Shadows.shadowOf(t), "text").toString()).append('|');
        return sb.toString();
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    static void await(BooleanSupplier done) throws Exception {
        // Up to 1500 rounds of 10 ms, about 15 seconds. On timeout it returns without failing, so
        // the caller must assert the condition itself.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // This last idle runs work already posted, even when the condition held on entry.
        ShadowLooper.idleMainLooper();
    }
}
