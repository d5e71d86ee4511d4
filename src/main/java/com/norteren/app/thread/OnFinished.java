/*
 * Registers a handler for the event that a named background thread dispatches when it finishes.
 * The handler runs this object's action in a fresh scope and returns that scope's result.
 */
package com.norteren.app.thread;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.StringValue;
import com.norteren.app.activity.EventHandler;

public class OnFinished extends EventHandler {

  private StringValue threadName;

  @Override
  public void setup(Easy easy) {
    super.setup(easy);
    
    // The name is evaluated once, at setup, so later changes to its source do not change which
    // event is handled.
    final String theName = evalToString(threadName, null, makeNewScope());
    if (theName == null || theName.length() == 0)
      throw new AppError("The event name is null or empty");

    // The key must match the "thread.finished." prefix used when the thread dispatches.
    easy.events.addHandler("thread.finished." + theName, new Events.Handler() {

      @Override
      public Object onEvent(String name, Object... params) {
        Scope scope = OnFinished.this.makeNewScope();
        runAction("Thread.OnFinished name=" + theName, scope);
        return scope.result();
      }

    });
  }

}
