/*
 * Evaluates actions a and b and compares their results: two numbers are compared as doubles, two
 * strings lexically (ignoring case when ignoreCase is true). Each branch that matches the outcome
 * then runs in the order listed, and the comparison value is left as the scope result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

/**
 * With a number and a string, or any other mix of types, it runs onWrongType, or throws when there
 * is none, instead of converting.
 */
public class Compare extends AppObject implements Action {
    private Action a, b, onEqual, onGreater, onLess, onNotEqual, onGreaterOrEqual, onLessOrEqual, onWrongType;
    private BooleanValue ignoreCase;
    public Object execute(Scope scope) {
        Object theA = easy.execute(a, scope);
        Object theB = easy.execute(b, scope);
        int result;
        if (theA instanceof Number && theB instanceof Number) {
            Number numberA = (Number) theA;
            Number numberB = (Number) theB;
            // Mixed numeric types compare by value, so Integer 2 and Double 2.0 give 0;
            // Double.compare treats NaN as equal to NaN and -0.0 as less than 0.0.
            result = Double.compare(numberA.doubleValue(), numberB.doubleValue());
        } else if (theA instanceof String && theB instanceof String) {
            String sA = (String) theA;
            String sB = (String) theB;
            // With no ignoreCase value the comparison is case-sensitive.
            if (ignoreCase != null && ignoreCase.getBoolean())
                result = sA.compareToIgnoreCase(sB);
            else result = sA.compareTo(sB);
        } else if (onWrongType != null) {
            // The result of onWrongType is returned directly and no comparison branch runs.
            return executeBoxed("onWrongType", onWrongType, scope);
        } else {
            throw new AppError("Cannot compare these types: " + typeOf(theA) + " and " + typeOf(theB));
        }
        // Several branches can run for a single outcome: a result of 0 runs onEqual, then
        // onLessOrEqual, then onGreaterOrEqual, when those are present.
        if (result == 0 && onEqual != null)
            executeBoxed("onEqual", onEqual, scope);
        if (result == 0 && onLessOrEqual != null)
            executeBoxed("onLessOrEqual", onLessOrEqual, scope);
        if (result == 0 && onGreaterOrEqual != null)
            executeBoxed("onGreaterOrEqual", onGreaterOrEqual, scope);
        if (result != 0 && onNotEqual != null)
            executeBoxed("onNotEqual", onNotEqual, scope);
        if (result < 0 && onLess != null)
            executeBoxed("onLess", onLess, scope);
        if (result < 0 && onLessOrEqual != null)
            executeBoxed("onLessOrEqual", onLessOrEqual, scope);
        if (result > 0 && onGreater != null)
            executeBoxed("onGreater", onGreater, scope);
        if (result > 0 && onGreaterOrEqual != null)
            executeBoxed("onGreaterOrEqual", onGreaterOrEqual, scope);
        // This overwrites whatever the branches left in the scope; for strings the value is the
        // raw compareTo difference, so "a" against "c" gives -2 rather than -1.
        scope.putResult(result);
        return scope.result();
    }
}
