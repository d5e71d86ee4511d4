/*
 * Runs a configured action on the main thread, either waiting for it or scheduling it. When
 * waiting off the main thread, the caller blocks on a private lock until the posted runnable sets
 * a shared done flag in its finally block. When not waiting, it schedules the action immediately,
 * with the flag form of the call, or with a delay. The scope result is returned in every case.
 */
package com.norteren.app.thread;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;

public class ExecuteOnMain extends AppObject implements Action {

  private Action action;
  private BooleanValue wait;
  private Action delay;

  @Override
  public Object execute(final Scope scope) {
    int intDelay = 0;
    // An absent delay leaves intDelay at 0, but the branch below tests delay itself, so a
    // configured delay of 0 takes a different path than no delay.
    if (delay != null)
      intDelay = evalToInteger(delay, 0, scope);
    final boolean doWait = evalToBoolean(wait, false, scope);

    if (doWait) {
      // On the main thread the action runs inline, because posting and then blocking here would
      // wait on the thread that must run it.
      if (easy.isMainThread())
        action.execute(scope);
      else {
        final Object sync = new Object();
        // set under the lock so that a completion before the wait starts is not lost
        final boolean[] done = {false};
        easy.executeOnMainThread(new Runnable() {
          @Override
          public void run() {
            try {
              action.execute(scope);
            } finally {
              // The flag is set in finally, so the caller is released even when the action throws.
              synchronized(sync) {
                done[0] = true;
                sync.notifyAll();
              }
            }
          }
        });
        synchronized (sync) {
          try {
            // The loop re-checks the flag, so a spurious wakeup does not end the wait.
            while (!done[0])
              sync.wait();
          } catch (InterruptedException e) {
            // An interrupt while waiting is rethrown unchecked as an Error.
            throw new Error(e);
          }
        }
        return scope.result();
      }
    } else {
      // Only the undelayed call's return value is recorded; both delayed branches leave the result
      // false.
      boolean result = false;
      if (delay == null) {
        result = easy.executeOnMainThread(action, scope);
      } else {
        if (intDelay <= 0) {
          easy.executeOnMainThread(action, scope, true);
        } else {
          easy.executeOnMainThread(action, scope, intDelay);
        }
      }
      scope.putResult(result);
    }
    return scope.result();
  }

}
