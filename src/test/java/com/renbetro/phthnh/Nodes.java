/*
 * Builds node JSON as text for small app definitions and starts Main on the result through Host.
 * Every helper goes through n, which gives each node the next number from one shared counter and
 * splices the field values in unchanged. app places Main's features in an Activity node and puts
 * that node after the app-level features. start writes the definition and returns the started
 * Main.
 */
package com.renbetro.phthnh;

import org.json.JSONObject;

/** Builds nodes in code, writes small app definitions of them and starts Main on them. */
final class Nodes {
    /**
     * The counter is static and is never reset, so ids keep rising across starts and tests in one
     * JVM. Because n pre-increments, the first node gets 1001.
     */
    private static int id = 1000;

    private Nodes() {
    }

    /** A node: its type, then field/value pairs; a value is a node, a quoted string, a number or a boolean. */
    static String n(String type, Object... kv) {
        // Neither the type nor the field names are escaped.
        StringBuilder b = new StringBuilder("{\"_type\":\"" + type + "\",\"_id_\":" + (++id));
        // kv is read in name/value pairs, and an odd length makes kv[i + 1] throw. Values must
        // already be JSON text, so strings go through s. Example: n("X", "a", 1) gives
        // {"_type":"X","_id_":1001,"a":1}.
        for (int i = 0; i < kv.length; i += 2) b.append(",\"").append(kv[i]).append("\":").append(kv[i + 1]);
        return b.append('}').toString();
    }

    static String list(String type, String... items) {
        return n(type, "list_", "[" + String.join(",", items) + "]");
    }

    static String s(String v) {
        // JSONObject.quote escapes the text and wraps it in quotes, so any text can sit in the
        // node as a JSON string.
        return n("String", "value_", JSONObject.quote(v));
    }

    static String i(int v) {
        return n("Integer", "value_", v);
    }

    static String b(boolean v) {
        return n("Boolean", "value_", v);
    }

    static String js(String code) {
        return n("InlineScript", "code", s(code));
    }

    static String expr(String code) {
        return n("Expression", "text", s(code));
    }

    static String seq(String... items) {
        return list("Sequence", items);
    }

    static String toast(String message) {
        return n("ShowToast", "message", message);
    }

    /** The definition: app-level features, then Main's own features. */
    static String app(String[] appFeatures, String... mainFeatures) {
        // Main's activity features go in a list node. The Activity node is then placed last in the
        // app's list, after the app-level features, which keep their order.
        String main = n("Activity", "name", s("Main"), "features", list("activity.Features", mainFeatures));
        String[] all = new String[appFeatures.length + 1];
        System.arraycopy(appFeatures, 0, all, 0, appFeatures.length);
        all[appFeatures.length] = main;
        return n("App", "features", list("app.Features", all));
    }

    static Main start(String[] appFeatures, String... mainFeatures) throws Exception {
        // These Host calls run in this order, so the definition is stored before startMain builds
        // Main.
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        Host.definition(app(appFeatures, mainFeatures));
        return Host.startMain().get();
    }

    static Main start(String... mainFeatures) throws Exception {
        // No app-level features, so Main's Activity is the only entry in the app's list.
        return start(new String[0], mainFeatures);
    }
}
