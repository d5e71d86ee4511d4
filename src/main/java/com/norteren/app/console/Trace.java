/*
 * Asks easy's console for a trace and returns the scope's result; a null easy fails with an
 * AppError instead.
 */
package com.norteren.app.console;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Trace extends AppObject implements Action
{

    @Override
    public Object execute(Scope scope)
    {
        if (easy == null)
            throw new CommonNode.AppError("Strange situation");
        easy.console.trace();
        return scope.result();
    }

}
