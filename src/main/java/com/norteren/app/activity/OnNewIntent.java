/*
 * On each onNewIntent event, binds the event's first argument as "intent" in a fresh scope and
 * runs the OnNewIntent action. The handler returns null, not the scope's result.
 */
package com.norteren.app.activity;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;

public class OnNewIntent extends EventHandler {
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        easy.events.addHandler("onNewIntent", new Events.Handler() {
            public Object onEvent(String type, Object... data) {
                Scope scope = makeNewScope();
                scope.put("intent", data[0]);
                runAction("OnNewIntent", scope);
                return null;
            }
        });
    }
}
