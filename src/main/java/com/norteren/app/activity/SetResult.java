/*
 * Action that sets the activity's result code and, when one is configured, a result intent. The
 * code must evaluate to an integer, or the action throws before any result is set.
 */
package com.norteren.app.activity;

import android.content.Intent;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class SetResult extends AppObject implements Action {

    private Action intent;
    private Action resultCode;

    @Override
    public Object execute(Scope scope) {
        Intent intent = getIntent(scope);
        Integer code = evalToInteger(this.resultCode, null, scope);
        if (code == null) throw new AppError("The result code is not an integer", "resultCode");
        // Without an intent, the one-argument setResult is used, so no data is attached.
        if (intent!=null) easy.activity.setResult(code, intent);
        else easy.activity.setResult(code);
        return scope.result();
    }

    /**
     * Returns null only when no intent is configured. It accepts a platform Intent, or an app
     * Intent that builds one in the same scope; any other value, including an expression that
     * yields null, throws AppError.
     */
    public Intent getIntent(Scope scope) {
        Object value = intent;
        if (value!=null) {
            value = executeIfAction(intent, scope);
            if (value instanceof Intent) {
                return (Intent) value;
            }
            else if (value instanceof com.norteren.app.Intent) {
                return ((com.norteren.app.Intent) value).getIntent(scope);
            }
            else throw new AppError("Invalid intent value: " + value, "intent");
        }
        return null;
    }
}
