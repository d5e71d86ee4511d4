/*
 * Assigns a local variable. It evaluates the name to a string and rejects a null or empty name. It
 * runs the value action through executeIfAction, stores the outcome under that name and as the
 * scope result, and returns it.
 */
package com.norteren.app.local_variable;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.StringValue;

public class Set extends AppObject implements Action {

    private StringValue name;
    private Action value;

    @Override
    public Object execute(Scope scope) {
        String theName = evalToString(name, null, scope);
        if (theName == null || theName.length() == 0)
            throw new CommonNode.AppError("The name is null or empty", "name");
        Object theValue = executeIfAction(value, scope);
        scope.put(theName, theValue);
        scope.putResult(theValue);
        if (debug())
            debug(theName + " = " + theValue);
        return theValue;
    }

}
