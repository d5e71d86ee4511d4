/*
 * Drives script-defined service nodes under Robolectric. ComponentApps builds an app whose main
 * screen runs a list of actions and declares a Service or AudioService node, and Host.startMain
 * runs those actions. The test then takes the service intents Robolectric recorded and replays
 * them into an EasyService made with Robolectric.buildService. The started-service queue is shared
 * by the whole test, so each nextStarted call uses up one intent, in the order the main actions
 * ran. Node callbacks report what they saw through toasts, which the asserts read back.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.norteren.ab.easy.EasyService;
import com.norteren.ab.easy.QuickModeService_old;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J32 / R10 and J31: Service and AudioService nodes run by EasyService. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Takes the next started-service intent from the app shadow and recurses past any whose class
     * name ends in DebugService, so callers see only the app's own starts. The helper expects at
     * least one more app start to be queued when it is called.
     */
    private static Intent nextStarted() {
        Intent i = shadowOf(Host.app()).getNextStartedService();
        // the debug service the app binds at its start comes first
        return i.getComponent().getClassName().endsWith("DebugService") ? nextStarted() : i;
    }

    @Test
    public void aServiceNodeIsStartedStoppedAndRunByEasyService() throws Exception {
        // The four main actions run in order: start by name, stop by name, start through an
        // explicit Intent with the relative action '.GO', then start with an empty name, whose
        // onError toasts the message. The onStartCommand sequence ends with Integer 1, and its
        // value becomes the service's return value.
        ComponentApps.app(ComponentApps.main(
                        "{'_type':'service.StartOwn','service':'EasyService'}",
                        "{'_type':'service.StopOwn','service':'EasyService'}",
                        "{'_type':'service.Start','intent':{'_type':'Intent','action':'.GO','className':'com.norteren.ab.easy.EasyService'}}",
                        "{'_type':'service.StartOwn','service':'','onError':" + ComponentApps.toast("error.getMessage()") + "}"),
                "{'_type':'Service','name':'EasyService','onCreate':" + ComponentApps.toast("'created'")
                        + ",'onStartCommand':{'_type':'Sequence','list_':[" + ComponentApps.toast("'start ' + intent.getAction()")
                        + ",{'_type':'DispatchEvent','name':'hello'},{'_type':'Integer','value_':1}]}"
                        + ",'onDestroy':" + ComponentApps.toast("'destroyed'")
                        + ",'features':{'_type':'service.Features','list_':[{'_type':'OnEvent','eventName':'hello','action':"
                        + ComponentApps.toast("'event'") + "}]}}");
        Host.startMain();
        // The first started intent comes from StartOwn. StopOwn is recorded on the separate
        // stopped-service queue, so it does not use up a start.
        assertEquals("com.norteren.ab.easy.EasyService", nextStarted().getComponent().getClassName());
        assertEquals("com.norteren.ab.easy.EasyService",
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("The service name is null or empty"));
        // This is the third action's Intent, because the empty-name start failed with a toast and
        // queued nothing.
        Intent go = nextStarted();
        // create() runs only onCreate. onStartCommand is then called directly so that its return
        // value can be checked.
        ServiceController<EasyService> c = Robolectric.buildService(EasyService.class, go).create();
        assertTrue(ShadowToast.showedToast("created"));
        // The Integer 1 that ends the onStartCommand sequence comes back as START_STICKY, whose
        // value is 1.
        assertEquals(Service.START_STICKY, c.get().onStartCommand(go, 0, 1));
        // The relative action '.GO' arrives expanded with the app's package name.
        assertTrue(ShadowToast.showedToast("start com.renbetro.phthnh.GO"));
        // No looper is idled between the call and this check, so the DispatchEvent inside
        // onStartCommand must reach the OnEvent feature within the same call.
        assertTrue(ShadowToast.showedToast("event"));
        c.destroy();
        // The latest toast is read, so onDestroy's toast must be the last one shown.
        assertEquals("destroyed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOldQuickModeServiceTakesTheSystemsRestartWithoutAnIntent() {
        // Passing a null intent, as the system does when it restarts a sticky service, must still
        // return START_NOT_STICKY rather than throw.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(QuickModeService_old.class).create().get().onStartCommand(null, 0, 2));
    }

    @Test
    public void anAudioServicePlaysInTheForegroundAndObeysItsCommands() throws Exception {
        // Registers the path with the shadow MediaPlayer so it can be prepared, with a 60000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Play, Pause, Unpause, Toggle and Stop each queue one service intent, in this order. The
        // last action names a service the app does not declare, so its Try catches the error.
        // After every change, onStateChange fetches the player and toasts whether it is playing.
        ComponentApps.app(ComponentApps.main(
                        "{'_type':'audio_service.Play','service':'EasyService','source':'/sdcard/song.mp3'}",
                        "{'_type':'audio_service.Pause','service':'EasyService'}",
                        "{'_type':'audio_service.Unpause','service':'EasyService'}",
                        "{'_type':'audio_service.Toggle','service':'EasyService'}",
                        "{'_type':'audio_service.Stop','service':'EasyService'}",
                        "{'_type':'Try','body':{'_type':'audio_service.Play','service':'Radio','source':'x'},'onError':"
                                + ComponentApps.toast("error.getMessage()") + "}"),
                "{'_type':'notification.Channel','name':'media'}",
                "{'_type':'AudioService','name':'EasyService','notificationChannel':'media',"
                        + "'notification':{'_type':'Notification','title':'Playing','icon':'@drawable/app_icon'},"
                        + "'onStateChange':{'_type':'Sequence','list_':[{'_type':'audio_service.GetPlayer'},"
                        + ComponentApps.toast("'playing ' + (_result_ != null && _result_.isPlaying())") + "]}}");
        Host.startMain();
        // The unknown name fails during startMain itself and queues no intent, so the next start
        // is still Play's.
        assertTrue(ShadowToast.showedToast(ComponentApps.ERR + "No service with this name: Radio"));
        Intent play = nextStarted();
        // Play carries its source path to the service as the "source" extra.
        assertEquals("/sdcard/song.mp3", play.getStringExtra("source"));
        // Idling the main looper runs the queued work, so the foreground notification and the
        // first state-change toast are in place before the asserts.
        ServiceController<EasyService> c = Robolectric.buildService(EasyService.class, play).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        assertEquals("Playing", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("playing true", ShadowToast.getTextOfLatestToast());
        // The Pause, Unpause and Toggle intents are replayed in queue order. Toggle starts from
        // playing, so it pauses, which gives false, true, false.
        String[] expected = {"playing false", "playing true", "playing false"};
        for (String e : expected) {
            c.withIntent(nextStarted()).startCommand(0, 2);
            assertEquals(e, ShadowToast.getTextOfLatestToast());
        }
        // Stop takes the service out of the foreground and removes its notification.
        c.withIntent(nextStarted()).startCommand(0, 3);
        assertTrue(shadowOf(c.get()).isForegroundStopped());
        assertNull(shadowOf(c.get()).getLastForegroundNotification());
    }
}
