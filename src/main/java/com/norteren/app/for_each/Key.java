package com.norteren.app.for_each;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

/**
 * This action obtains the key or position of the iteration.
 * The variable "_key_" should be set in the scope before running this action.
 */
public class Key extends AppObject implements Action
{
    @Override
    public Object execute(Scope scope) {
        // Reads the value that the enclosing iteration stored under "_key_"; an undefined value
        // means this ran outside such an iteration and fails loudly.
        Object key = scope.get("_key_");
        if(!isDefined(key))
            throw new AppError("The key is undefined");
        if(debug()) debug("key=" + key);
        scope.putResult(key);
        return scope.result();
    }
}
