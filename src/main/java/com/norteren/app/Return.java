/*
 * Evaluates value and stores it as the scope result, then throws ReturnException carrying it so
 * enclosing actions unwind; execute never returns normally.
 */
package com.norteren.app;

import com.norteren.ab.easy.ReturnException;
import com.norteren.ab.easy.Scope;

public class Return extends AppObject implements Action {
    
    public Object execute(Scope scope) {
        Object theValue = executeIfAction(value, scope);
        if (debug()) debug("Returning type: " + 
            typeOf(theValue) + ", value: " + theValue);
        scope.putResult(theValue);
        throw new ReturnException(theValue);
    }
    
    private Action value;
}
