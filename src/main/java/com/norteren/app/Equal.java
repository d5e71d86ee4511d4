/*
 * Evaluates two actions and puts whether their results are equal, compared with equals, into the
 * scope result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class Equal extends AppObject implements Action {

    private Action a,b;

    @Override
    public Object execute(Scope scope) {
        Object theFirst = easy.execute(a, scope);
        Object theSecond = easy.execute(b, scope);
        boolean result;
        // Two nulls count as equal. When only the first is null, the second's equals is asked with
        // null.
        if(theFirst == null) {
            if(theSecond != null) {
                result = theSecond.equals(theFirst);
            } else {
                result = true;
            }
        } else {
            result = theFirst.equals(theSecond);
        }
        scope.putResult(result);
        return scope.result();
    }
}
