/*
 * Registers an action to run whenever a named Events event fires. The name is resolved once, at
 * setup.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.activity.ActivityFeature;

import org.mozilla.javascript.Scriptable;

/**
 * Handles an Events event.
 */
public class OnEvent extends EventHandler implements ActivityFeature {

    private StringValue eventName;

    @Override
    public void setup(final Easy easy) {
        super.setup(easy);
        // The event name is evaluated once, in a fresh scope, so later changes to it do not
        // re-register the handler. A null or empty name stops setup with an AppError.
        final String theName =
                evalToString(eventName, null, makeNewScope());
        if (theName == null || theName.length() == 0)
            throw new AppError("The event name is null or empty");
        easy.events.addHandler(theName, new Events.Handler() {
            @Override
            public Object onEvent(String name, Object... params) {
                if (debug()) debug("Received event " + name +
                        ", params.length=" + params.length);
                // Each event gets a fresh scope holding the registered name and a script array of
                // the event's parameters. The action's result in that scope is returned to the
                // sender.
                Scope scope = makeNewScope();
                scope.put("name", theName);
                Scriptable array = easy.newArray(params);
                scope.put("data", array);
                runAction("OnEvent name=" + theName, scope);
                return scope.result();
            }
        });
    }
}
