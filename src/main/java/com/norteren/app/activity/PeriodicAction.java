/*
 * Runs an action again and again on the main thread at a fixed period. A single Runner owns the
 * handler, the scope shared by every run and the period in milliseconds, and it reschedules itself
 * after each run. With whenVisible set, runs start on onStart and stop on onStop; otherwise they
 * start at setup and stop on onDestroy.
 */
package com.norteren.app.activity;

import android.os.Handler;
import android.os.Looper;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.BooleanValue;

public class PeriodicAction extends EventHandler {

    private Action period;
    private BooleanValue whenVisible;
    private Action action;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        // whenVisible is read as a plain boolean, not evaluated in a scope; unset means false.
        final boolean theWhenVisible = (whenVisible==null) ? false : whenVisible.getBoolean();
        // The Runner constructor evaluates the period, so a bad period fails setup before any
        // event handler is registered.
        final Runner runner = new Runner();
        if (theWhenVisible) {
            easy.events.addHandler("onStart", new Events.Handler() {
                @Override
                public Object onEvent(String id, Object...values) {
                    runner.start();
                    return null;
                }
            });
            easy.events.addHandler("onStop", new Events.Handler() {
                @Override
                public Object onEvent(String id, Object...values) {
                    runner.stop();
                    return null;
                }
            });
        } else {
            easy.events.addHandler("onDestroy", new Events.Handler() {
                @Override
                public Object onEvent(String id, Object...values) {
                    runner.stop();
                    return null;
                }
            });
            runner.start();
        }
    }

    private class Runner {
        Handler handler;
        Scope scope;
        Runnable runnable;
        long periodMillis;

        Runner() {
            handler = new Handler(Looper.getMainLooper());
            // One scope is shared by all runs of this Runner, so values one run leaves in it are
            // seen by the next.
            scope = makeNewScope();
            runnable = new Runnable() {
                @Override
                public void run() {
                    executeBoxed("action", action, scope);
                    // Rescheduling comes after the action, so an action that throws ends the chain
                    // of runs.
                    schedule();
                }
            };
            // A null result throws AppError. A value of zero or less is raised to 1 ms, so the
            // modulo in schedule never divides by zero.
            Long thePeriod = evalToLong(period, null, scope);
            if (thePeriod==null) throw new AppError("Wrong type of period value");
            periodMillis = thePeriod;
            if (periodMillis<=0) periodMillis = 1;
            if (debug()) debug("period=" + periodMillis + " ms");
        }

        void start() {
            // Removing pending callbacks first means a repeated start, such as a second onStart,
            // never leaves two chains running.
            handler.removeCallbacks(runnable);
            schedule();
        }

        void stop() {
            // This cancels only a pending post; a run that is already executing still calls
            // schedule afterwards.
            handler.removeCallbacks(runnable);
        }

        // aligns each run to a multiple of the period on the wall clock
        void schedule() {
            long time = System.currentTimeMillis();
            // Example: period 1000 at time 12345 gives delay 1000 - 345 = 655, so the run lands at
            // 13000; at an exact multiple the delay is a full period, never 0.
            long delay = periodMillis - time % periodMillis;
            handler.postDelayed(runnable, delay);
            if (debug()) debug("time=" + time + ", period=" + periodMillis + ", delay=" + delay);
        }
    }

    private void start(Runner data) {
        Handler handler = data.handler;
    }

    private void stop(Runner data) {
    }
}
