/*
 * An action that always puts false into the scope result and returns it.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class False extends AppObject implements Action {
    @Override
    public Object execute(Scope scope) {
        scope.putResult(false);
        return scope.result();
    }
}
