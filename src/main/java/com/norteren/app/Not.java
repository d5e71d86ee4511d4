/*
 * Executes its value action and returns the boolean opposite of its truthiness, also storing that
 * result in the scope.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

/**
 * An action which logically negates a boolean value.
 */
public class Not extends AppObject implements Action {

    private Action value;

    @Override
    public Object execute(Scope scope) {
        Object theValue = executeIfAction(value, scope);
        boolean truthy;
        // Null and undefined count as false. Booleans are used as they are, numbers are truthy
        // when their intValue is non-zero, strings are truthy when non-empty, and any other object
        // is truthy. For example, 0.5 truncates to 0, so Not returns true.
        if (theValue == null)
            truthy = false;
        else if (!isDefined(theValue))
            truthy = false;
        else {
            if (theValue instanceof Boolean)
                truthy = (Boolean)theValue;
            else if (theValue instanceof Number)
                truthy = ((Number)theValue).intValue() != 0;
            else if (theValue instanceof String)
                truthy = theValue.toString().length() != 0;
            else
                truthy = true;
        }
        boolean result = !truthy;
        if (debug()) debug("result: " + result);
        scope.putResult(result);
        return scope.result();
    }
}
