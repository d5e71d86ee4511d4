/*
 * Runs its configured action through executeBoxed, using the caller's tag and scope.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public abstract class EventHandler extends AppObject {

    private Action action;

    public void runAction(String tag, Scope scope) {
        executeBoxed(tag, action, scope);
    }
}
