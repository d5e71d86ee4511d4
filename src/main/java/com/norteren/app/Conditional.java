/*
 * Runs onTrue only when condition evaluates to Boolean true, and otherwise onFalse, even for null
 * or non-boolean results; it then returns the scope result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class Conditional extends AppObject implements Action {
    private Action condition, onTrue, onFalse;

    public Object execute(Scope scope) {
        Boolean theCondition = evalToBoolean(condition, null, scope);
        if (theCondition != null && theCondition)
            easy.execute(onTrue, scope);
        else
            easy.execute(onFalse, scope);
        return scope.result();
    }
}
