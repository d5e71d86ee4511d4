/*
 * Reads a local variable from the scope. It evaluates the name field to a string and throws an
 * AppError if the name is null or empty. It then stores the looked-up value as the scope result
 * and returns it.
 */
package com.norteren.app.local_variable;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.StringValue;

public class Get extends AppObject implements Action {

    private StringValue name;

    @Override
    public Object execute(Scope scope) {
        String theName = evalToString(name, null, scope);
        if (theName == null || theName.length() == 0)
            throw new CommonNode.AppError("The name is null or empty", "name");
        Object value = scope.get(theName);
        scope.putResult(value);
        if (debug())
            debug(theName + ": " + value);
        return scope.result();
    }

}
