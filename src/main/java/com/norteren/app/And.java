/*
 * Boolean AND action that evaluates both operands before checking either, so b runs even when a is
 * false. An operand that gives no boolean raises an AppError naming it.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class And extends AppObject implements Action {
    private Action a;
    private Action b;

    public Object execute(Scope scope) {
        Boolean theA = evalToBoolean(a,null,scope);
        Boolean theB = evalToBoolean(b,null,scope);

        if (theA==null) throw new AppError("Invalid argument", "a");
        if (theB==null) throw new AppError("Invalid argument", "b");

        boolean result = theA && theB;
        scope.putResult(result);
        return scope.result();
    }
}
