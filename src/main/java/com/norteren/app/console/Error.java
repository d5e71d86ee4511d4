/*
 * Evaluates the message to a string, with "" passed as the default, and hands it as the single
 * argument to the console's error output.
 */
package com.norteren.app.console;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Error extends AppObject implements Action
{

    /**
     * The message to print
     */
    private Action message;

    @Override
    public Object execute(Scope scope)
    {
        Object[] args = new Object[]{evalToString(message, "", scope)};
        easy.console.error(args);
        return scope.result();
    }

}
