/*
 * Evaluates the message, turns the result into text with EasyConsole.objectToString, and logs it
 * tagged with the stack entry that peekBelow returns from easy's execution stack.
 */
package com.norteren.app.console;

import com.norteren.ab.easy.EasyConsole;
import com.norteren.ab.easy.ExecutionStack;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Log extends AppObject implements Action
{
    private Action message;

    @Override
    public Object execute(Scope scope)
    {
        Object result = executeIfAction(message, scope);
        String messageText = EasyConsole.objectToString(result, true);
        String callerInfo = "ConsoleLog";
        ExecutionStack.StackEntry caller = easy.getStack().peekBelow();
        // Without such an entry the tag stays "ConsoleLog".
        if (caller != null)
        {
            callerInfo = caller.toString();
        }
        easy.log(messageText, callerInfo, 0);
        return scope.result();
    }
}
