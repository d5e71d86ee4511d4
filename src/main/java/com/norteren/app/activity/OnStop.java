/*
 * During setup, registers an onStop handler. On each stop it logs when debugging, runs
 * "Activity.OnStop" in a fresh scope and returns that scope's result to the dispatcher.
 */
package com.norteren.app.activity;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;

public class OnStop extends EventHandler {
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        easy.events.addHandler("onStop", new Events.Handler() {
            @Override
            public Object onEvent(String id, Object...values) {
                if (debug()) debug("onStop");
                Scope scope = makeNewScope();
                runAction("Activity.OnStop", scope);
                return scope.result();
            }
        });
    }
}
