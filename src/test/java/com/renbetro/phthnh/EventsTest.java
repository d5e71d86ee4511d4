/*
 * Checks OnEvent handlers and DispatchEvent. A local dispatch runs the matching handler and
 * returns its last value, and an app-wide dispatch also goes out as a broadcast. Scripts can add
 * listeners that run once, or handlers that run before the others.
 */
package com.renbetro.phthnh;

import static com.renbetro.phthnh.Nodes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void dispatchedEventsReachTheirHandlers() throws Exception {
        // The handler's sequence ends with 'pong', which becomes the DispatchEvent result stored
        // in r. The app-wide dispatch passes an array, so data[0] is 'b'.
        start(n("OnEvent", "eventName", s("ping"), "action", seq(toast(expr("'got ' + data[0]")), expr("'pong'"))),
                seq(n("LocalVariable", "name", s("r"), "init", n("DispatchEvent", "name", s("ping"), "data", s("a"))),
                        toast(expr("'result ' + r")),
                        n("DispatchEvent", "name", s("ping"), "data", expr("['b']"), "appWide", b(true))));
        assertTrue(ShadowToast.showedToast("got a"));
        assertTrue(ShadowToast.showedToast("result pong"));
        assertEquals("got b", ShadowToast.getTextOfLatestToast());
        assertEquals("ab.event", shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void handlersRunInOrderOnceAndNamelessEventsAreRefused() throws Exception {
        // Before any dispatch, the script adds a once listener and a first handler. The node
        // handler logs data.length, which is 0 when no data is given.
        start(n("OnEvent", "eventName", s("e"), "action", js("log.push('node ' + data.length)")),
                seq(js("var log = []; events.addListener('e', function() { log.push('once'); }, true);"
                                + "events.addFirstHandler('e', new com.norteren.ab.easy.Events.Handler({ onEvent: function() { log.push('first'); } }))"),
                        n("DispatchEvent", "name", s("e")),
                        n("DispatchEvent", "name", s("e"), "data", expr("[1, 2]")),
                        n("Try", "body", n("DispatchEvent", "name", s("")), "onError", js("log.push(error.getThrowable().getMessage())")),
                        toast(expr("log.join(', ')"))));
        // Trace of the expected log. The first dispatch runs the first handler, the node and the
        // once listener. The second, with two items, runs only the first handler and the node,
        // because the once listener is gone. The empty name then throws, and its message is
        // logged.
        assertEquals("first, node 0, once, first, node 2, The name is null or empty", ShadowToast.getTextOfLatestToast());
    }
}
