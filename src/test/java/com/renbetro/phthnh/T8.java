package com.renbetro.phthnh;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Writes a test definition in short form: ids are numbered where missing, and a plain string,
 * number or boolean in a node field stands for a String, Integer or Boolean node.
 */
final class T8 {
    private T8() {
    }

    /** How an error caught by a Try node reads. */
    static final String ERR = "com.norteren.app.CommonNode$AppError: ";

    private static int next;

    /** The app's definition: an App whose features are the given nodes (a Main activity among them). */
    static void app(String... features) throws Exception {
        next = 10000;
        // FileProvider keeps each authority's roots in a static cache that outlives a test's folders
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        JSONObject app = new JSONObject("{\"_type\":\"App\",\"features\":{\"_type\":\"app.Features\",\"list_\":["
                + String.join(",", features) + "]}}");
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        Host.definition(expand(app).toString());
    }

    /** A Main activity node whose features are the given nodes (actions run at its start). */
    static String main(String... features) {
        return "{\"_type\":\"Activity\",\"name\":\"Main\",\"features\":{\"_type\":\"activity.Features\",\"list_\":["
                + String.join(",", features) + "]}}";
    }

    /** A toast showing the value of a script expression. */
    static String toast(String expression) {
        return "{\"_type\":\"ShowToast\",\"message\":{\"_type\":\"Expression\",\"text\":\"" + expression + "\"}}";
    }

    private static Object expand(Object value) throws Exception {
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) a.put(i, expand(a.get(i)));
            return a;
        }
        if (value instanceof String) return node("String", value);
        if (value instanceof Boolean) return node("Boolean", value);
        if (value instanceof Number) return node("Integer", value);
        JSONObject o = (JSONObject) value;
        if (!o.has("_id_")) o.put("_id_", next++);
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!k.startsWith("_") && !k.endsWith("_")) o.put(k, expand(o.get(k)));
            else if (k.equals("list_")) expand(o.get(k));
        }
        return o;
    }

    private static JSONObject node(String type, Object value) throws Exception {
        return new JSONObject().put("_type", type).put("_id_", next++).put("value_", value);
    }
}
