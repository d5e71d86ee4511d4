/*
 * Checks that an app definition can send and receive broadcasts, both through a screen's broadcast
 * handler and through Receiver nodes hosted by EasyReceiver. Each test builds a definition with
 * ComponentApps, starts Main through Host, then reads Robolectric's recorded broadcasts and the
 * latest toast. After a broadcast, the main looper must be idled before the receiving node's toast
 * appears.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norteren.ab.easy.EasyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J23 / R09: broadcasts, OnReceiveBroadcast and Receiver nodes run by EasyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * Builds a one-action intent filter node in shorthand JSON, which org.json parses despite the
     * single quotes. The action is spliced in unescaped, so it must not contain a quote. A leading
     * dot, as in .WAKE, is matched against the package-qualified action, as the second test shows.
     */
    private static String filter(String action) {
        return "{'_type':'intent.Filter','elements':{'_type':'List','list_':[{'_type':'intent.filter.Action','name':'" + action + "'}]}}";
    }

    @Test
    public void aSentBroadcastReachesTheScreensHandler() throws Exception {
        // The handler's filter names the full action, while SendBroadcast gives '.PING'. The first
        // assertion shows that the leading dot was expanded with the package name before sending,
        // and the handler reads the extra 'n' back as 'one'.
        ComponentApps.app(ComponentApps.main(
                "{'_type':'activity.OnReceiveBroadcast','filter':" + filter("com.renbetro.phthnh.PING")
                        + ",'action':" + ComponentApps.toast("'got ' + intent.getStringExtra('n')") + "}",
                "{'_type':'SendBroadcast','intent':{'_type':'Intent','action':'.PING','extras':{'_type':'intent.Extras',"
                        + "'fields':{'_type':'List','list_':[{'_type':'KeyValue','key':'n','value':'one'}]}}}}"));
        Host.startMain();
        assertEquals("com.renbetro.phthnh.PING", shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());
        assertEquals("got one", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReceiverRegisteredAtStartRunsItsNodeInEasyReceiver() throws Exception {
        // main() with no arguments gives an empty Main. The receiver is a separate App feature,
        // and registerOnStart registers it when the app starts.
        ComponentApps.app(ComponentApps.main(), "{'_type':'Receiver','name':'EasyReceiver','registerOnStart':true,'intentFilter':" + filter(".WAKE")
                + ",'onReceive':" + ComponentApps.toast("'woken by ' + receiverIntent.getAction()") + "}");
        Host.startMain();
        Host.app().sendBroadcast(new Intent("com.renbetro.phthnh.WAKE"));
        // The receiver's node runs only once the queued main-looper work is idled, so the toast is
        // checked after that.
        ShadowLooper.idleMainLooper();
        assertEquals("woken by com.renbetro.phthnh.WAKE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aManifestReceiverRunsItsNodeAndABadBroadcastIsReported() throws Exception {
        // Given a plain string instead of an Intent node, SendBroadcast fails, and the Try's
        // onError toasts the message prefixed by ComponentApps.ERR. This receiver has no filter
        // and is not registered at start.
        ComponentApps.app(ComponentApps.main("{'_type':'Try','body':{'_type':'SendBroadcast','intent':'.PING'},'onError':"
                        + ComponentApps.toast("error.getMessage()") + "}"),
                "{'_type':'Receiver','name':'EasyReceiver','onReceive':" + ComponentApps.toast("'direct ' + receiverIntent.getAction()") + "}");
        Host.startMain();
        assertEquals(ComponentApps.ERR + "Invalid type of intent: java.lang.String", ShadowToast.getTextOfLatestToast());
        // Calls the receiver directly, with an action that no filter names, and its onReceive node
        // still runs.
        new EasyReceiver().onReceive(Host.app(), new Intent("some.ACTION"));
        ShadowLooper.idleMainLooper();
        assertEquals("direct some.ACTION", ShadowToast.getTextOfLatestToast());
    }
}
