package com.norteren.app.for_each;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

/**
 * This action obtains the item of the iteration.
 * The variable "_item_" should be set in the scope before running this action.
 */
public class Item extends AppObject implements Action
{
    @Override
    public Object execute(Scope scope) {
        // Reads the value that the enclosing iteration stored under "_item_"; an undefined value
        // means this ran outside such an iteration and fails loudly.
        Object item = scope.get("_item_");
        if(!isDefined(item))
            throw new AppError("The item is undefined");
        if(debug()) debug("item=" + item);
        scope.putResult(item);
        return scope.result();
    }
}
