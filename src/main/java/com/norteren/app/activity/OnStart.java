/*
 * During setup, registers an onStart handler. On each start it runs "Activity.OnStart" in a fresh
 * scope and returns that scope's result to the dispatcher.
 */
package com.norteren.app.activity;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;

public class OnStart extends EventHandler {
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        easy.events.addHandler("onStart", new Events.Handler() {
            @Override
            public Object onEvent(String id, Object...values) {
                Scope scope = makeNewScope();
                runAction("Activity.OnStart", scope);
                return scope.result();
            }
        });
    }
}
