/*
 * Starts an Android service with the intent that getIntent builds. If building or starting throws
 * and an onError action is set, the exception is stored under "error" in the scope and that action
 * runs instead of the exception being rethrown.
 */
package com.norteren.app.service;

import android.content.Intent;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Start extends AppObject implements Action {

    private Action intent;
    private Action onError;


    @Override
    public Object execute(Scope scope) {
        try {
            Intent intent = getIntent(scope);
            easy.context.startService(intent);
        } catch (Throwable ex) {
            if (onError == null) {
                throw ex;
            }
            scope.put("error", ex);
            easy.execute(onError, scope);
        }
        return null;
    }

    /**
     * Evaluates the intent action and accepts either a platform Intent or the app's own Intent
     * wrapper. Any other value is an error, and with no intent action an empty Intent comes back
     * for subclasses such as StartOwn to fill in.
     */
    public Intent getIntent(Scope scope) {
        Object value = intent;
        if (value != null) {
            value = executeIfAction(intent, scope);
            if (value instanceof Intent) {
                return (Intent) value;
            } else if (value instanceof com.norteren.app.Intent) {
                return ((com.norteren.app.Intent)value).getIntent(scope);
            } else {
                throw new CommonNode.AppError("Invalid intent value: " + value, "intent");
            }
        } else {
            return new Intent();
        }
    }
}
