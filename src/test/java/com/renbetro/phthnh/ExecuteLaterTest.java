/*
 * Checks timed actions against Robolectric's paused main looper. Delays run only when the looper
 * is advanced past them, periodic actions keep firing, and a worker thread can post to the main
 * thread and report when it finishes. Timing is driven by idleFor, except for the worker thread,
 * which runs for real and is polled.
 */
package com.renbetro.phthnh;

import static com.renbetro.phthnh.Nodes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExecuteLaterTest {

    @Test
    public void actionsRunLaterPeriodicallyAndOnAThread() throws Exception {
        // PeriodicAction ticks every 1000 ms. Thread w runs a main-thread action and waits for it,
        // which sets fromThread, and OnFinished for w then shows that value.
        start(js("var ticks = 0"),
                n("activity.PeriodicAction", "period", i(1000), "action", toast(expr("'tick ' + ++ticks"))),
                n("thread.OnFinished", "threadName", s("w"), "action", toast(expr("'finished ' + fromThread"))),
                seq(n("ExecuteLater", "delay", i(500), "action", toast(s("later"))),
                        n("thread.New", "name", s("w"), "fireEventOnFinish", b(true),
                                "action", n("thread.ExecuteOnMain", "wait", b(true), "action", js("fromThread = 'main'")))));
        // Nothing delayed has run yet, because the main looper's clock has not moved.
        assertFalse(ShadowToast.showedToast("later"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowToast.showedToast("later"));
        // The worker waits on an action queued to the main thread, so the main looper must be
        // idled repeatedly while the worker runs. The loop allows about two seconds, 100 passes of
        // 20 ms each.
        for (int k = 0; k < 100 && !ShadowToast.showedToast("finished main"); k++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.showedToast("finished main"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The toast reads 'tick N', and substring(5) drops the five characters of 'tick ' to leave
        // N. Two more seconds at a 1000 ms period must raise the count.
        int ticks = Integer.parseInt(ShadowToast.getTextOfLatestToast().substring(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(ticks > 0 && Integer.parseInt(ShadowToast.getTextOfLatestToast().substring(5)) > ticks);
    }

    @Test
    public void delaysRepeatsAndSingleRuns() throws Exception {
        start(js("var runs = 0, once = 0"),
                n("ExecuteLater", "delay", i(-500), "action", toast(s("at once"))),
                n("ExecuteLater", "delay", i(100), "repeat", expr("++runs < 3"), "action", expr("runs")),
                n("ForEach", "object", expr("[1, 2]"), "action",
                        n("ExecuteLater", "delay", i(100), "single", b(true), "action", js("once++"))),
                n("thread.ExecuteOnMain", "delay", i(500), "action", toast(expr("'runs ' + runs + ', once ' + once"))));
        // The ExecuteOnMain toast waits 500 ms, so 'at once' is still the latest toast here.
        assertEquals("at once", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("runs 3, once 1", ShadowToast.getTextOfLatestToast());
    }
}
