/*
 * Schedules its action to run on the main thread after a delay and, if repeat evaluates true after
 * a run, schedules it again. All instances share one main-looper Handler, but each posts its own
 * Runnable, so single cancels only this instance's pending run before posting. Executing puts the
 * delay used, in milliseconds, into the result.
 */
package com.norteren.app;

import android.os.Handler;
import android.os.Looper;

import com.norteren.ab.easy.Scope;

public class ExecuteLater extends AppObject implements Action {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Action action,delay,repeat,single;

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(debug()) {
                debug("Executing the action");
            }
            // Each run gets a fresh scope, and repeat and delay are evaluated in it after the
            // action has run.
            Scope scope = makeNewScope();
            executeBoxed("action", action, scope);
            Boolean theRepeat = evalToBoolean(repeat, false, scope);
            if(theRepeat) {
                if(debug()) {
                    debug("Scheduling a repeat");
                }
                handler.postDelayed(this, calcDelay(scope));
            }
        }
    };

    private void postDelayed(Scope scope) {
        if(debug()) {
            debug("Scheduling");
        }
        Boolean theSingle = evalToBoolean(single, false, scope);
        if(theSingle) {
            handler.removeCallbacks(runnable);
        }
        long delay = calcDelay(scope);
        handler.postDelayed(runnable, delay);
        scope.putResult(delay);
    }

    private long evalDelay(Scope scope) {
        // An unset delay evaluates to the default 0.
        return evalToInteger(delay, 0, scope);
    }

    private long calcDelay(Scope scope) {
        long theDelay = evalDelay(scope);
        // Negative delays are clamped to zero; for example, -500 becomes 0.
        if(theDelay < 0) {
            theDelay = 0;
        }
        return theDelay;
    }

    @Override
    public Object execute(Scope scope) {
        postDelayed(scope);
        return scope.result();
    }
}
