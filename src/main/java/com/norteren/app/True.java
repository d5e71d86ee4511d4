/*
 * Action that stores Boolean true as the scope result and returns it.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class True extends AppObject implements Action {
    public Object execute(Scope scope) {
        scope.putResult(true);
        return scope.result();
    }
}
