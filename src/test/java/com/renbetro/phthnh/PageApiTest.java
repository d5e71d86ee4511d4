/*
 * Starts Main on web.json, takes the shadow of the web_page WebView, and calls the JavaScript
 * interface objects registered on it directly from Java. Effects are checked through Robolectric
 * shadows of the system services, toasts and dialogs. Many answers come back synchronously as JSON
 * text, such as {"ok":true} or an object with an error key. Work posted to the main thread needs
 * an idle before checking. Messages to the page are read as the last JavaScript evaluated on the
 * WebView.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norteren.ab.JSActivity;
import com.norteren.ab.JSAlarm;
import com.norteren.ab.JSBitmaps;
import com.norteren.ab.JSClipboard;
import com.norteren.ab.JSToast;
import com.norteren.ab.JSVibrator;
import com.norteren.ab.easy.JSControl;
import com.norteren.ab.easy.JSWebView;
import com.norteren.support4.JSNotification;
import com.norteren.support7.JSDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/** The page's side: objects that web_view.Api registers, called as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PageApiTest {

    /**
     * Every name here must be registered on the page. A registration not listed here is not
     * checked.
     */
    static final String[] API = {"_JSActivity_", "_JSAlarm_", "_JSBitmaps_", "_JSBitmaps4_", "_JSClipboard_",
            "_JSControl_", "_JSDialog_", "_JSDownload_", "_JSFiles_", "_JSFileProvider_", "_JSLocation_", "_JSLog_",
            "_JSNetwork_", "_JSNotification_", "_JSReflect_", "_JSSensors_", "_JSToast_", "_JSVibrator_",
            "_JSViewPager_", "_JSWebView_", "_WebViewClient_", "_WebChromeClient_"};

    @Test
    public void thePageApisDoTheirWork() throws Exception {
        Main main = WebViewTest.start("web.json");
        ShadowWebView sw = shadowOf((WebView) WebViewTest.view(main, "web_page"));
        // The name is the assertion's message, so a failure says which interface is missing.
        for (String name : API)
            assertNotNull(name, sw.getJavascriptInterface(name));

        ((JSToast) sw.getJavascriptInterface("_JSToast_")).show("Saved", false);
        // The toast is shown through the main looper, so idle before reading it.
        ShadowLooper.idleMainLooper();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        JSClipboard clipboard = (JSClipboard) sw.getJavascriptInterface("_JSClipboard_");
        clipboard.setText("copied");
        assertEquals("copied", clipboard.getText());

        // vibrate answers at once, and the shadow Vibrator records the 300 ms it was given.
        assertEquals("{\"ok\":true}", ((JSVibrator) sw.getJavascriptInterface("_JSVibrator_")).vibrate(300));
        assertEquals(300, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ((JSActivity) sw.getJavascriptInterface("_JSActivity_")).setTitle("From the page");
        // The title is also set through posted work.
        ShadowLooper.idleMainLooper();
        assertEquals("From the page", main.getTitle().toString());

        JSAlarm alarm = (JSAlarm) sw.getJavascriptInterface("_JSAlarm_");
        // The alarm is set 60000 ms ahead. The check below allows 50000 ms, which leaves slack for
        // time spent in between.
        assertEquals("{\"ok\":true}", alarm.set("{\"action\":\"t10.wake\",\"time\":60000}"));
        // An unknown method comes back as an error message in the answer, not as an exception.
        assertTrue(alarm.set("{\"method\":\"setSometimes\"}").contains("Invalid method: setSometimes"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertTrue(scheduled.triggerAtTime > System.currentTimeMillis() + 50000);
        // Earlier started activities are cleared, so the next one read is the one the alarm
        // starts.
        shadowOf(Host.app()).clearNextStartedActivities();
        // Firing the alarm's PendingIntent starts Main. The action given to set comes back in the
        // receiverAction extra.
        scheduled.operation.send();
        ShadowLooper.idleMainLooper();
        Intent woken = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Main.class.getName(), woken.getComponent().getClassName());
        assertEquals("t10.wake", woken.getStringExtra("receiverAction"));

        File src = new File(main.getFilesDir(), "photo.png");
        try (FileOutputStream os = new FileOutputStream(src)) {
            // The source is a blank 200 by 100 PNG written into the files directory.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        File dst = new File(main.getFilesDir(), "thumb.png");
        JSBitmaps bitmaps = (JSBitmaps) sw.getJavascriptInterface("_JSBitmaps_");
        // Only the width of the written thumbnail is checked below, against the requested 32.
        assertEquals("{\"ok\":true}", bitmaps.makeThumbnail(new JSONObject()
                .put("src", src.getPath()).put("dst", dst.getPath()).put("width", 32).put("height", 32).toString()));
        assertEquals(32, BitmapFactory.decodeFile(dst.getPath()).getWidth());
        // A missing source is reported as a JSON object with an error key, not thrown.
        assertTrue(bitmaps.compress("{\"src\":\"/no/such.png\"}").startsWith("{\"error\":"));
    }

    @Test
    public void thePageRunsCodeAndSendsEventsToTheEngine() throws Exception {
        Main main = WebViewTest.start("web.json");
        ShadowWebView sw = shadowOf((WebView) WebViewTest.view(main, "web_page"));
        JSControl control = (JSControl) sw.getJavascriptInterface("_JSControl_");
        // The code runs in the engine after an idle and defines the global t10 = 42. evaluate
        // returns an Object, hence the Number cast.
        control.execute("var t10 = 6 * 7;");
        ShadowLooper.idleMainLooper();
        assertEquals(42, ((Number) main.getEasy().evaluate("t10")).intValue());
        // The event name and a JSON array of arguments go to the engine's events. The toast shows
        // the listener got "hello".
        control.dispatchEvent("t10.page", "[\"hello\"]");
        ShadowLooper.idleMainLooper();
        assertEquals("page sent hello", ShadowToast.getTextOfLatestToast());

        JSWebView page = (JSWebView) sw.getJavascriptInterface("_JSWebView_");
        page.registerForBroadcast("com.renbetro.phthnh.NEWS");
        // The broadcast is limited to this package, so only receivers in this app get it.
        Host.app().sendBroadcast(new Intent("com.renbetro.phthnh.NEWS").setPackage(main.getPackageName()));
        ShadowLooper.idleMainLooper();
        String heard = sw.getLastEvaluatedJavascript(); // the sender named this app, but that tells not who sent it
        assertTrue(heard, heard.contains("'com.renbetro.phthnh.NEWS'") && !heard.contains("own"));
        page.startActionMode("nav_menu", "{not json"); // the mistake: no action mode, and the app goes on
        // Idling makes the posted work for the failed call run before the test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePageShowsNotificationsAndDialogs() throws Exception {
        Main main = WebViewTest.start("web.json");
        ShadowWebView sw = shadowOf((WebView) WebViewTest.view(main, "web_page"));
        JSNotification notification = (JSNotification) sw.getJavascriptInterface("_JSNotification_");
        // The notification id is 5, and its options come as JSON text.
        notification.show(5, "{\"title\":\"Done\",\"text\":\"All saved\"}");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(5);
        assertEquals("Done", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification's channel must exist in the NotificationManager.
        assertNotNull(nm.getNotificationChannel(shown.getChannelId()));
        notification.show(6, "not json"); // the mistake: nothing is shown
        // The count is still 1, so id 6 was never posted.
        assertEquals(1, shadowOf(nm).size());
        notification.cancel(5);
        assertEquals(0, shadowOf(nm).size());
        // Colors are given as #AARRGGBB text and become ints.
        notification.show(7, "{\"title\":\"Red\",\"color\":\"#FFFF0000\",\"lights\":{\"color\":\"#FF00FF00\"}}");
        Notification red = shadowOf(nm).getNotification(7);
        assertEquals(0xFFFF0000, red.color);
        // Each notification opens the screen with its own id.
        assertEquals(5, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("notificationId", 0));
        assertEquals(7, shadowOf(red.contentIntent).getSavedIntent().getIntExtra("notificationId", 0));

        JSDialog dialogs = (JSDialog) sw.getJavascriptInterface("_JSDialog_");
        // create answers true when the dialog is made. It is shown after the idle that follows.
        assertTrue(dialogs.create("ask", "{\"message\":\"Keep it?\",\"positiveButton\":\"Yes\"}", true));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keep it?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Clicking the positive button dismisses the dialog. The page is then told through
        // JavaScript naming DialogDismissed and the button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String js = sw.getLastEvaluatedJavascript();
        assertTrue(js, js.contains("'DialogDismissed'") && js.contains("\"button\":\"positive\""));

        dialogs.create("pick", "{\"list\":[\"Red\",\"Green\"]}", true); // no "checked": a plain list
        ShadowLooper.idleMainLooper();
        // CHOICE_MODE_NONE means the list rows cannot be checked.
        assertEquals(ListView.CHOICE_MODE_NONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChoiceMode());
    }
}
