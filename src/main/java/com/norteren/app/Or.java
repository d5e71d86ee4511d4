/*
 * Evaluates two boolean actions and stores their logical OR in the scope as the result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

/**
 * An action which computes the logical OR of two Boolean values.
 */
public class Or extends AppObject implements Action {

    private Action a;
    private Action b;

    @Override
    public Object execute(Scope scope) {
        // Both operands are evaluated before the result is computed, so b still runs when a is
        // true.
        Boolean theA = evalToBoolean(a, null, scope);
        Boolean theB = evalToBoolean(b, null, scope);
        // An operand that gives no boolean raises an AppError naming that operand.
        if (theA == null)
            throw new AppError("Invalid argument", "a");
        if (theB == null)
            throw new AppError("Invalid argument", "b");
        boolean result = theA || theB;
        scope.putResult(result);
        return scope.result();
    }
}
