/*
 * Evaluates intent and broadcasts it through the app context when it is an android Intent,
 * otherwise raises AppError naming its type; the scope result comes back unchanged.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class SendBroadcast extends AppObject implements Action {
    public Object execute(Scope scope) {
        Object value = executeIfAction(intent, scope);
        if (value instanceof android.content.Intent) {
            easy.context.sendBroadcast((android.content.Intent) value);
        }
        else {
            throw new AppError("Invalid type of intent: " + typeOf(value));
        }
        return scope.result();
    }
    
    private Action intent;
}
