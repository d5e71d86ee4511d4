/*
 * Builds the JSON definitions for the screen tests and starts Main from them. expand first turns
 * shorthand calls into JSON nodes, then numbers the nodes. define puts a script, the layout and an
 * activity into one App definition and hands it to Host. view finds a view by its id name, and log
 * reads and clears what scripts passed to t4. define must run before log, since it installs the
 * log's buffer.
 */
package com.renbetro.phthnh.screens;

import com.norteren.ab.easy.Easy;
import com.renbetro.phthnh.Host;
import com.renbetro.phthnh.Main;

import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The screen tests' definitions: Main shows layout screen_widgets (nodes 20-30 bound by tag) and a script
 * function t4(x) appends x to a log the test reads. Shorthands: js("code"), s("text"), n(1), b(true),
 * f(0.5), ref(Type,"@type/name"); every node without an _id_ gets one from 1000 up.
 */
final class Screen {
    private Screen() {
    }

    /**
     * Group 1 is the shorthand's name, and group 2 its argument: a quoted string that may contain
     * escapes, or a bare token of word characters, dots and minus signs. Groups 3 and 4 hold ref's
     * type and its quoted name. Groups 1 and 2 are null for ref.
     */
    private static final Pattern SHORT = Pattern.compile(
            "(js|s|n|b|f)\\((\"(?:[^\"\\\\]|\\\\.)*\"|[-\\w.]+)\\)|ref\\(([\\w.]+),(\"[^\"]*\")\\)");

    static String expand(String def) {
        Matcher m = SHORT.matcher(def);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String r;
            // For example, ref(ColorReference,"@color/screen_red") becomes
            // {"_type":"ColorReference","ref":{"_type":"String","value_":"@color/screen_red"}}.
            if (m.group(1) == null) r = "{\"_type\":\"" + m.group(3) + "\",\"ref\":{\"_type\":\"String\",\"value_\":" + m.group(4) + "}}";
            else switch (m.group(1)) {
                case "js": r = "{\"_type\":\"InlineScript\",\"code\":{\"_type\":\"String\",\"value_\":" + m.group(2) + "}}"; break;
                case "s": r = "{\"_type\":\"String\",\"value_\":" + m.group(2) + "}"; break;
                case "n": r = "{\"_type\":\"Integer\",\"value_\":" + m.group(2) + "}"; break;
                case "b": r = "{\"_type\":\"Boolean\",\"value_\":" + m.group(2) + "}"; break;
                default: r = "{\"_type\":\"Float\",\"value_\":" + m.group(2) + "}";
            }
            // quoteReplacement keeps any $ or backslash in the argument from being read as a group
            // reference or an escape.
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        m.appendTail(out);
        String s = out.toString();
        StringBuilder b = new StringBuilder();
        int id = 1000, at = 0, i;
        // Only objects whose first key is _type match here. An object that already begins with
        // "_id_" is left as it is.
        while ((i = s.indexOf("{\"_type\"", at)) >= 0) {
            // {"_type":"String",...} becomes {"_id_":1000,"_type":"String",...}. The text is
            // copied up to and including the brace, then the id is inserted.
            b.append(s, at, i + 1).append("\"_id_\":").append(id++).append(',');
            at = i + 1;
        }
        return b.append(s.substring(at)).toString();
    }

    /** The definition: app features, Activity `name` with its fields and features (screen_widgets set first), the views of screen_widgets. */
    static void define(String name, String fields, String appFeatures, String features, String views) throws Exception {
        // Giving the key a new buffer keeps log entries from an earlier definition out of this
        // one.
        Easy.sharedData.put("t4", new StringBuilder());
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        // fields are placed directly before the activity's "features" key, so any fields passed in
        // must end with a comma.
        Host.definition(expand("{\"_type\":\"App\",\"_id_\":1,\"features\":{\"_type\":\"app.Features\",\"list_\":["
                + "js(\"function t4(x) { sharedData.get('t4').append(x + ' '); }\"),"
                + "{\"_type\":\"LayoutResource\",\"name\":s(\"screen_widgets\"),\"view\":{\"_id_\":20,\"_type\":\"LinearLayout\","
                + "\"views\":{\"_type\":\"ViewList\",\"list_\":[" + views + "]}}},"
                + appFeatures + (appFeatures.isEmpty() ? "" : ",")
                + "{\"_type\":\"Activity\",\"name\":s(\"" + name + "\")," + fields + "\"features\":{\"_type\":\"activity.Features\",\"list_\":["
                + "{\"_type\":\"activity.SetContentView\",\"view\":ref(LayoutReference,\"@layout/screen_widgets\"),\"ignoreDecor\":b(true)}"
                + (features.isEmpty() ? "" : ",") + features + "]}}]}}"));
    }

    static ActivityController<Main> start(String features, String views) throws Exception {
        define("Main", "", "", features, views);
        // Returns the controller so that lifecycle tests can drive the later steps themselves.
        return Host.startMain();
    }

    /** What t4(x) logged since the last call. */
    static String log() {
        StringBuilder b = (StringBuilder) Easy.sharedData.get("t4");
        // t4 adds a space after each entry, so t4('back') and t4('down29') leave "back down29 "
        // and log returns "back down29".
        String s = b.toString().trim();
        b.setLength(0);
        return s;
    }

    @SuppressWarnings("unchecked")
    static <T extends android.view.View> T view(android.app.Activity a, String idName) {
        // The cast is unchecked: a wrong target type fails at the caller's assignment, and an
        // unknown name gives null.
        return (T) a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }
}
