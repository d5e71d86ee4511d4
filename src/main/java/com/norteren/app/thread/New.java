/*
 * Starts a background thread that runs the action in a scope derived from the caller's scope. The
 * thread body enters TheContext before running the action and exits it in finally. When enabled
 * and a name is set, it dispatches a "thread.finished." event that handlers keyed on the same name
 * can receive. The Thread object becomes the result before start is called.
 */
package com.norteren.app.thread;

import com.norteren.ab.easy.Scope;
import com.norteren.ab.easy.TheContext;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;
import com.norteren.app.StringValue;

public class New extends AppObject implements Action {

  private Action action;
  private StringValue name;
  private BooleanValue fireEventOnFinish;

  @Override
  public Object execute(Scope scope) {
    // The scope is created on the calling thread, before the new thread starts.
    final Scope newScope = makeNewScope(scope);

    String theName;
    if (name == null)
      theName = "";
    else
      theName = name.getString();
    // A final copy is needed because the anonymous Runnable captures it for debug messages.
    final String threadName = theName;

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        TheContext.enter();

        try {
          if (debug())
            debug("Thread " + threadName + " started");
          if (action != null)
            action.execute(newScope);
          if (fireEventOnFinish != null && fireEventOnFinish.getBoolean()
              && name != null && ! name.isEmpty()) {
            easy.events.dispatchEvent("thread.finished." + name);
          }
          if (debug())
            debug("Thread " + threadName + " finished");
        } catch(Throwable ex) {
          if (debug())
            debug("Exception in thread " + threadName + "\n" + ex.toString());
          easy.report(ex);
        } finally {
          TheContext.exit();
        }
      }
    });
    // An unnamed thread keeps the default name that Thread assigns.
    if (name != null && ! name.isEmpty())
      thread.setName(name.getString());

    scope.putResult(thread);

    thread.start();

    return scope.result();
  }

}
