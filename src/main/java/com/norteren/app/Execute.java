/*
 * Evaluates its value. If the result is a JavaScript function, it is called with no arguments and
 * a null this, in a script scope made from the current scope. The call's return value, or
 * otherwise the value itself, becomes the result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class Execute extends AppObject implements Action {

    private Action value;

    @Override
    public Object execute(Scope scope) {
        Object obj = executeIfAction(value, scope);
        if(obj instanceof org.mozilla.javascript.Function) {
            org.mozilla.javascript.Function f = (org.mozilla.javascript.Function)obj;
            scope.putResult(f.call(easy.cx(), scope.toScriptable(),
                null, new Object[0]));
         } else {
             scope.putResult(obj);
        }
        return scope.result();
    }
}
