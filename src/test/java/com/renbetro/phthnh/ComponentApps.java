/*
 * Composes shorthand app definitions as JSON strings and installs them for the component tests.
 * main and toast build node text, and app wraps the features in an App node, numbers the ids and
 * stores the result through Host.definition. The tests call app before Host.startMain.
 */
package com.renbetro.phthnh;

import org.json.JSONObject;

/**
 * Writes a test definition in short form: ids are numbered where missing, and a plain string,
 * number or boolean in a node field stands for a String, Integer or Boolean node.
 */
final class ComponentApps {
    private ComponentApps() {
    }

    /** How an error caught by a Try node reads. */
    static final String ERR = "com.norteren.app.CommonNode$AppError: ";

    /** The app's definition: an App whose features are the given nodes (a Main activity among them). */
    static void app(String... features) throws Exception {
        // FileProvider keeps each authority's roots in a static cache that outlives a test's folders
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The library field is private, so setAccessible is needed. Because the field is static,
        // get takes null.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The feature strings use single quotes, which org.json accepts, so the whole text is
        // parsed once here.
        JSONObject app = new JSONObject("{\"_type\":\"App\",\"features\":{\"_type\":\"app.Features\",\"list_\":["
                + String.join(",", features) + "]}}");
        // Clearing the cached check and registering the installer again lets each test pass the
        // install check afresh.
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        // The ids start at 10000 and are handed out through the one-element array, so every node
        // without an _id_ gets a distinct number.
        Host.definition(Host.shorthand(app, new int[]{10000}).toString());
    }

    /** A Main activity node whose features are the given nodes (actions run at its start). */
    static String main(String... features) {
        return "{\"_type\":\"Activity\",\"name\":\"Main\",\"features\":{\"_type\":\"activity.Features\",\"list_\":["
                + String.join(",", features) + "]}}";
    }

    /** A toast showing the value of a script expression. */
    static String toast(String expression) {
        // The expression goes inside a double-quoted JSON string without escaping, so it must use
        // single quotes, as every caller does.
        return "{\"_type\":\"ShowToast\",\"message\":{\"_type\":\"Expression\",\"text\":\"" + expression + "\"}}";
    }
}
