/*
 * Starts the Main activity under Robolectric from app definitions written as JSON strings, then
 * checks the toasts, snackbars, dialogs, notifications, permission requests and overlays those
 * definitions produce. The helpers n, s, list, v, ref, extra and toast nest nodes into one
 * definition, and controller places Main's own Activity node first among the app features before
 * starting it through Host. Tests move the ActivityController through pause, resume and stop so
 * that OnPause, OnResume and OnStop actions run at chosen points. They idle the main looper before
 * asserting on work posted to it, and read reported errors back through crash().
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Toasts, snackbars, dialogs, notifications, permissions and overlays from an app definition. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Next "_id_" to hand out, starting at 1000; every n() call takes one and increments it, so
     * each node in a definition gets a distinct id. JUnit creates a new instance for each test, so
     * numbering restarts in every test.
     */
    private int id = 1000;

    /** A node of the given type with fields given as name, JSON value pairs. */
    private String n(String type, String... fields) {
        // Field values are appended unquoted, so each one must already be valid JSON: a quoted
        // string, a number, a boolean or a nested node. For example, n("X", "a", "1") with id 1000
        // gives {"_type":"X","_id_":1000,"a":1}.
        StringBuilder b = new StringBuilder("{\"_type\":\"" + type + "\",\"_id_\":" + id++);
        // Fields are read as name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2)
            b.append(",\"").append(fields[i]).append("\":").append(fields[i + 1]);
        return b.append('}').toString();
    }

    private String s(String value) {
        // JSONObject.quote escapes quotes and backslashes, so script text with embedded quotes,
        // such as the Expression texts below, stays valid JSON.
        return n("String", "value_", JSONObject.quote(value));
    }

    private String list(String type, String... items) {
        // Items are joined into a JSON array under list_; with no items it becomes [], as with the
        // NONE feature lists.
        return n(type, "list_", "[" + String.join(",", items) + "]");
    }

    private String extra(String key, String value) {
        // Wraps one key/value pair of String nodes in a List inside an Extras node, which lets two
        // notification action intents differ only in their extras.
        return n("intent.Extras", "fields", list("List", n("KeyValue", "key", s(key), "value", s(value))));
    }

    private String ref(String type, String ref) {
        return n(type, "ref", s(ref));
    }

    private String v(String type, Object value) {
        // The value is written through toString() without quotes, so this suits Boolean and
        // Integer. v("Integer", 0xFF00FF00) writes -16711936 because the int is signed.
        return n(type, "value_", value.toString());
    }

    private String toast(String message) {
        return n("ShowToast", "message", s(message));
    }

    /** Starts Main behind the install check on a definition with these app features and Main's own features. */
    private Main start(String[] appFeatures, String... mainFeatures) throws Exception {
        return controller(appFeatures, mainFeatures).get();
    }

    private ActivityController<Main> controller(String[] appFeatures, String... mainFeatures) throws Exception {
        // Main's Activity node goes at index 0 of the app features, and the extra app-level nodes
        // (dialogs, channels) follow it in their given order.
        String main = n("Activity", "name", s("Main"), "features", list("activity.Features", mainFeatures));
        String[] all = new String[appFeatures.length + 1];
        all[0] = main;
        System.arraycopy(appFeatures, 0, all, 1, appFeatures.length);
        // These Host calls all run before startMain. The controller that startMain returns is
        // handed back, so the test decides when later lifecycle steps happen.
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
        // Returns null when the clipboard holds no clip, and otherwise the text of its first item.
        // Tests call contains() on the result, so a missing report fails with a
        // NullPointerException.
        return cm.getPrimaryClip() == null ? null : cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Used when a test needs no app-level features besides Main.
     */
    private static final String[] NONE = new String[0];

    @Test
    public void toastAndSnackbarWithItsActionShowAndDismiss() throws Exception {
        // displayLonger true should give LENGTH_LONG. The snackbar is stored in the variable bar
        // so that the OnPause action can read it back with variable.Get and dismiss it.
        ActivityController<Main> c = controller(NONE,
                onPostCreate(list("Sequence",
                        n("ShowToast", "message", s("Hello"), "displayLonger", v("Boolean", true)),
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
        // Pausing only starts the dismiss. Idling the looper for five seconds lets the posted work
        // remove the snackbar, so the text view lookup returns null.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(main.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void snackbarActionRunsItsClickAndAWrongDurationIsReported() throws Exception {
        // The action's click expression reads snackbar.isShown(), which shows that the snackbar is
        // bound while its action runs. The OnPause snackbar uses the unrecognised duration
        // "forever", which is reported through the crash dialog.
        ActivityController<Main> c = controller(NONE,
                onPostCreate(n("material.snackbar.Show", "snackbar", n("material.Snackbar", "text", s("Saved"),
                        "action", n("material.snackbar.Action", "label", s("Undo"), "onClick",
                                n("ShowToast", "message", n("Expression", "text", s("'undone ' + snackbar.isShown()"))))))),
                n("activity.OnPause", "action", n("material.snackbar.Show", "snackbar",
                        n("material.Snackbar", "text", s("Later"), "duration", s("forever")))));
        Main main = c.get();
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The click's toast is posted, so the looper must run before the latest toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("undone true", ShadowToast.getTextOfLatestToast());
        c.pause();
        assertTrue(crash(main).contains("Wrong value for duration: forever"));
    }

    @Test
    public void dialogShowsItsPartsButtonsArgumentAndDismiss() throws Exception {
        // The dialog is declared once at app level under the name ask and shown by that name. Its
        // argument "notes.txt" is what dialog.Argument yields inside the positive button's click.
        Main main = start(new String[]{n("Dialog", "name", s("ask"), "title", s("Delete?"), "message", s("Really?"), "cancelable", v("Boolean", false),
                        "icon", ref("DrawableReference", "@drawable/app_icon"),
                        "view", ref("LayoutReference", "@layout/message_dialog"),
                        "positiveButton", n("dialog.Button", "text", s("Yes"), "onClick", n("ShowToast", "message", n("dialog.Argument"))),
                        "negativeButton", n("dialog.Button", "text", s("No")),
                        "neutralButton", n("dialog.Button", "text", s("Later")),
                        "onDismiss", toast("Closed"))},
                onPostCreate(n("dialog.Show", "dialog", s("ask"), "argument", s("notes.txt"))));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // cancelable is false, so a back press must leave the dialog showing.
        d.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(d.isShowing());
        assertEquals("Delete?", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Really?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(android.R.id.icon).getVisibility());
        // The message_dialog layout supplies a TextView named message_note. Its id is resolved by
        // name through id(), and the test expects it to read "Dialog body".
        assertEquals("Dialog body", ((TextView) d.findViewById(id(main, "message_note", "id"))).getText().toString());
        assertEquals("No", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Later", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The positive click dismisses the dialog and toasts the argument. onDismiss then toasts
        // "Closed", which is why "Closed" is the latest toast and notes.txt is only checked with
        // showedToast.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!d.isShowing());
        assertTrue(ShadowToast.showedToast("notes.txt"));
        assertEquals("Closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleAndMultipleChoiceDialogsAndAnUnknownDialogName() throws Exception {
        // The colors dialog's item click toasts the local variable item and then opens sizes.
        // sizes starts with M checked. The OnPause action asks for a dialog name that no Dialog
        // node declares.
        ActivityController<Main> c = controller(NONE,
                n("Dialog", "name", s("colors"), "choice", n("dialog.SingleChoice",
                        "items", list("ActionList", s("Red"), s("Green")),
                        "onItemClick", list("Sequence", n("ShowToast", "message", n("localVariable.Get", "name", s("item"))),
                                n("dialog.Show", "dialog", s("sizes"))))),
                n("Dialog", "name", s("sizes"), "choice", n("dialog.MultipleChoice",
                        "items", list("ActionList", s("S"), s("M"), s("L")), "checked", list("ActionList", s("M"))),
                        "positiveButton", n("dialog.Button", "text", s("OK"), "onClick",
                                n("ShowToast", "message", n("Expression", "text", s("checkedItems.length + ' ' + checkedItems[0] + checkedItems[1] + ' ' + checkedState[0] + checkedState[2]"))))),
                onPostCreate(n("dialog.Show", "dialog", s("colors"))),
                n("activity.OnPause", "action", n("dialog.Show", "dialog", s("nothing"))));
        Main main = c.get();
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Green", colors.getListView().getAdapter().getItem(1));
        // Position 1 is "Green"; the view argument is null and the id equals the position.
        colors.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Green", ShadowToast.getTextOfLatestToast());
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 ("M") is checked because it appears in the "checked" list.
        assertTrue(sizes != colors && sizes.getListView().isItemChecked(1));
        // Clicking position 2 checks "L", so M and L are checked. length is 2, checkedItems[0] +
        // checkedItems[1] is "ML", checkedState[0] (S) is false and checkedState[2] (L) is true,
        // which gives "2 ML falsetrue".
        sizes.getListView().performItemClick(null, 2, 2);
        sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2 ML falsetrue", ShadowToast.getTextOfLatestToast());
        c.pause();
        assertTrue(crash(main).contains("No dialog with name: nothing"));
    }

    @Test
    public void notificationIsBuiltFromItsNodeOnItsChannel() throws Exception {
        // The channel news is created with high importance and shown under id 7. The progress node
        // sets max 200 and progress 80. Both actions use the action ".STOP" and differ only in
        // their "after" extra.
        Main main = start(new String[]{n("notification.Channel", "name", s("news"), "displayName", s("News"),
                        "importance", s("high"))},
                onPostCreate(n("notification.Show", "id", v("Integer", 7), "channel", s("news"),
                        "notification", n("Notification", "title", s("Download"), "text", s("40%"),
                                "color", v("Integer", 0xFF00FF00), "bigText", s("All of it"),
                                "progress", n("notification.PercentProgress", "max", v("Integer", 200), "progress", v("Integer", 80)),
                                "intent", n("Intent", "action", s(".OPEN")),
                                "actions", list("List", n("NotificationAction", "icon", ref("DrawableReference", "@drawable/app_icon"),
                                        "title", s("Stop"), "intent", n("Intent", "action", s(".STOP"), "extras", extra("after", "now"))),
                                        n("NotificationAction", "icon", ref("DrawableReference", "@drawable/app_icon"),
                                        "title", s("Later"), "intent", n("Intent", "action", s(".STOP"), "extras", extra("after", "1h")))),
                                "contentView", ref("LayoutReference", "@layout/message_remote")))));
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        Notification no = shadowOf(nm).getNotification(7);
        assertEquals("news", no.getChannelId());
        assertEquals("News", nm.getNotificationChannel("news").getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("news").getImportance());
        assertEquals(R.drawable.app_icon, no.getSmallIcon().getResId());
        assertEquals("Download", no.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("40%", no.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("All of it", no.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The colour is kept as the signed int -16711936, the value of 0xFF00FF00.
        assertEquals(0xFF00FF00, no.color);
        assertEquals(80, no.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(200, no.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // The relative action ".OPEN" comes back prefixed with the package name, giving
        // com.renbetro.phthnh.OPEN.
        assertEquals("com.renbetro.phthnh.OPEN", shadowOf(no.contentIntent).getSavedIntent().getAction());
        assertEquals("Stop", no.actions[0].title.toString());
        assertEquals("com.renbetro.phthnh.STOP", shadowOf(no.actions[0].actionIntent).getSavedIntent().getAction());
        // buttons whose intents differ only in their extras keep their own
        assertEquals("now", shadowOf(no.actions[0].actionIntent).getSavedIntent().getStringExtra("after"));
        assertEquals("1h", shadowOf(no.actions[1].actionIntent).getSavedIntent().getStringExtra("after"));
        // contentView is a RemoteViews built from message_remote, whose layout id is resolved by
        // name.
        assertEquals(id(main, "message_remote", "layout"), no.contentView.getLayoutId());
    }

    @Test
    public void notificationDefaultChannelIndeterminateProgressStyleAndAWrongStyle() throws Exception {
        // With no id and no channel, the notification is expected under id 1 on a channel named
        // "default". The first style is a platform Notification.BigTextStyle. The OnPause one is a
        // NotificationCompat.BigTextStyle, which is reported with its class name.
        ActivityController<Main> c = controller(NONE,
                onPostCreate(n("notification.Show", "notification", n("Notification", "title", s("Busy"),
                        "icon", ref("DrawableReference", "@drawable/app_icon"),
                        "progress", n("notification.IndeterminateProgress"),
                        "style", n("Expression", "text", s("new Packages.android.app.Notification.BigTextStyle().bigText('Long story')"))))),
                n("activity.OnPause", "action", n("notification.Show", "notification", n("Notification",
                        "style", n("Expression", "text", s("new Packages.androidx.core.app.NotificationCompat.BigTextStyle()"))))));
        Main main = c.get();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        Notification no = shadowOf(nm).getNotification(1);
        assertEquals("default", no.getChannelId());
        assertTrue(nm.getNotificationChannel("default") != null);
        assertTrue(no.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals("Long story", no.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        c.pause();
        assertTrue(crash(main).contains("Wrong type for style: androidx.core.app.NotificationCompat$BigTextStyle"));
    }

    private String askNotifications() {
        // A permission set with only the POST_NOTIFICATIONS flag turned on; used both for requests
        // and for checks.
        return n("app.Permissions", "POST_NOTIFICATIONS", v("Boolean", true));
    }

    @Test
    public void requestAsksForTheDeniedPermissionsAndRunsTheCallbacksOnTheResult() throws Exception {
        Main main = start(NONE, onPostCreate(n("permissions.Request", "permissions", askNotifications(),
                "onGranted", toast("granted"), "onDenied", toast("denied"),
                "onResult", n("ShowToast", "message", n("Expression", "text", s("'result ' + requestCode"))))));
        // Clears the toasts seen during startup, so the counts below cover only the results
        // delivered here.
        ShadowToast.reset();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(asked.requestedPermissions));
        // A result carrying a request code that is not the one asked with must run no callback, so
        // no toast appears.
        main.onRequestPermissionsResult(asked.requestCode + 1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        // A denial runs onDenied and then onResult, so "denied" was shown and the request-code
        // toast is the latest.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("denied"));
        assertEquals("result " + asked.requestCode, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUsesTheManifestListAndScriptsCheckThroughEasyPermissions() throws Exception {
        // A single-quoted script literal holding the permission name, used both as the argument of
        // check() and as the key into its "all" result.
        String notifications = "'" + Manifest.permission.POST_NOTIFICATIONS + "'";
        // On each resume, Check with no permission set runs first, then Request for notifications,
        // then the script check. OnStop passes the number 5 to check(), which is the wrong type.
        ActivityController<Main> c = controller(NONE,
                n("activity.OnResume", "action", list("Sequence",
                        n("permissions.Check", "onGranted", toast("all granted"), "onDenied", toast("some denied")),
                        n("permissions.Request", "permissions", askNotifications(), "onGranted", toast("no need to ask")),
                        n("ShowToast", "message", n("Expression", "text",
                                s("easy.permissions.check(" + notifications + ").all[" + notifications + "]"))))),
                n("activity.OnStop", "action", n("Expression", "text", s("easy.permissions.check(5)"))));
        Main main = c.get();
        // Nothing is granted at first, so Check reports "some denied" and the script's lookup
        // shows "false".
        assertTrue(ShadowToast.showedToast("some denied"));
        assertEquals("false", ShadowToast.getTextOfLatestToast());
        // Granting notifications alone is not enough for Check, which still reports "some denied"
        // because of the manifest's other permissions. Request finds nothing to ask and runs
        // onGranted, and the script now reads "true".
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowToast.reset();
        c.pause().resume();
        assertTrue(ShadowToast.showedToast("some denied") && ShadowToast.showedToast("no need to ask"));
        assertEquals("true", ShadowToast.getTextOfLatestToast());
        // Granting every permission that the manifest requests makes Check take its onGranted
        // branch.
        shadowOf(main.getApplication()).grantPermissions(main.getPackageManager()
                .getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowToast.reset();
        c.pause().resume();
        assertTrue(ShadowToast.showedToast("all granted") && !ShadowToast.showedToast("some denied"));
        // Stopping runs OnStop, whose check(5) is reported through the crash dialog.
        c.pause().stop();
        assertTrue(crash(main).contains("Wrong type for parameter in check()"));
    }

    @Test
    public void overlayIsAddedTappedDraggedAndRemoved() throws Exception {
        // The overlay wraps the inflated message_bubble at 200 by 100 px, anchored top-left, and
        // is draggable. It is kept in the variable bubble so that OnPause can destroy it.
        ActivityController<Main> c = controller(NONE,
                onPostCreate(n("variable.Set", "name", s("bubble"), "value", n("system_overlay.Create",
                        "view", n("view.Inflate", "layout", s("message_bubble")), "width", v("Integer", 200),
                        "height", v("Integer", 100), "gravity", v("Integer", Gravity.TOP | Gravity.LEFT),
                        "draggable", v("Boolean", true), "onClick", toast("Tapped")))),
                n("activity.OnPause", "action", n("system_overlay.Destroy", "view", n("variable.Get", "name", s("bubble")))));
        Main main = c.get();
        WindowManager wm = (WindowManager) main.getSystemService(Context.WINDOW_SERVICE);
        View bubble = overlay(wm);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        assertEquals(200, lp.width);
        // A down and an up at the same x count as a tap, which runs onClick.
        touch(bubble, MotionEvent.ACTION_DOWN, 10);
        touch(bubble, MotionEvent.ACTION_UP, 10);
        assertEquals("Tapped", ShadowToast.getTextOfLatestToast());
        // A down at x 10 and a move to x 110 drag the overlay by 100, so its layout x becomes 100.
        touch(bubble, MotionEvent.ACTION_DOWN, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, 110);
        assertEquals(100, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
        c.pause();
        // After the destroy, no window-manager view has the text "Bubble" any more.
        assertNull(overlay(wm));
    }

    @Test
    public void destroyingAnOverlayWithoutAViewIsReported() throws Exception {
        // A Destroy node with no view field is reported rather than run.
        Main main = start(NONE, onPostCreate(n("system_overlay.Destroy")));
        assertTrue(crash(main).contains("The 'view' field is not specified"));
    }

    private static View overlay(WindowManager wm) {
        // Searches the views added to the window manager for a TextView reading "Bubble", the
        // overlay's content, and returns null when there is none.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (view instanceof TextView && "Bubble".equals(((TextView) view).getText().toString()))
                return view;
        return null;
    }

    private static void touch(View view, int action, float x) {
        // Down and event time are both 0, meta state is 0 and y is fixed at 10, so only x changes
        // between events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private static int id(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name, which would make the assertions that use it
        // fail.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
