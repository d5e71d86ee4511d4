package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: toasts, snackbars, dialogs, notifications, permissions and overlays from an app definition. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private int id = 1000;

    /** A node of the given type with fields given as name, JSON value pairs. */
    private String n(String type, String... fields) {
        StringBuilder b = new StringBuilder("{\"_type\":\"" + type + "\",\"_id_\":" + id++);
        for (int i = 0; i < fields.length; i += 2)
            b.append(",\"").append(fields[i]).append("\":").append(fields[i + 1]);
        return b.append('}').toString();
    }

    private String s(String value) {
        return n("String", "value_", JSONObject.quote(value));
    }

    private String list(String type, String... items) {
        return n(type, "list_", "[" + String.join(",", items) + "]");
    }

    private String toast(String message) {
        return n("ShowToast", "message", s(message));
    }

    /** Starts Main behind the install check on a definition with these app features and Main's own features. */
    private Main start(String[] appFeatures, String... mainFeatures) throws Exception {
        return controller(appFeatures, mainFeatures).get();
    }

    private ActivityController<Main> controller(String[] appFeatures, String... mainFeatures) throws Exception {
        String main = n("Activity", "name", s("Main"), "features", list("activity.Features", mainFeatures));
        String[] all = new String[appFeatures.length + 1];
        all[0] = main;
        System.arraycopy(appFeatures, 0, all, 1, appFeatures.length);
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        Host.definition(n("App", "features", list("app.Features", all)));
        return Host.startMain();
    }

    private String onPostCreate(String action) {
        return n("activity.OnPostCreate", "action", action);
    }

    /** The details of a crash as the crash dialog leaves them on the clipboard. */
    private static String crash(Main main) {
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip() == null ? null : cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static final String[] NONE = new String[0];

    @Test
    public void toastAndSnackbarWithItsActionShowAndDismiss() throws Exception {
        ActivityController<Main> c = controller(NONE,
                onPostCreate(list("Sequence",
                        n("ShowToast", "message", s("Hello"), "displayLonger", n("Boolean", "value_", "true")),
                        n("variable.Set", "name", s("bar"), "value", n("material.snackbar.Show",
                                "snackbar", n("material.Snackbar", "text", s("Saved"), "duration", s("indefinite"),
                                        "action", n("material.snackbar.Action", "label", s("Undo"),
                                                "onClick", toast("Undone"))))))),
                n("activity.OnPause", "action", n("material.snackbar.Dismiss", "snackbar",
                        n("variable.Get", "name", s("bar")))));
        Main main = c.get();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Saved", text.getText().toString());
        assertEquals("Undo", ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_action)).getText().toString());
        c.pause();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(main.findViewById(com.google.android.material.R.id.snackbar_text));
    }
}
