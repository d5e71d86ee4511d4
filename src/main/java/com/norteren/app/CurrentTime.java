/*
 * Puts the current wall-clock time, in milliseconds since the epoch, into the scope result and
 * returns it.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class CurrentTime extends AppObject implements Action {
    public Object execute(Scope scope) {
        scope.putResult(System.currentTimeMillis());

        return scope.result();
    }
}
