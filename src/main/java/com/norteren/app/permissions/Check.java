/*
 * Checks the listed permissions, or the default set when none are listed, and stores the check
 * result in the scope. It runs onDenied if the result's denied list is non-empty, otherwise
 * onGranted.
 */
package com.norteren.app.permissions;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.app.Permissions;

import org.mozilla.javascript.Scriptable;

public class Check extends AppObject implements Action {
    private Permissions permissions;
    private Action onGranted,
            onDenied;

    @Override
    public Object execute (Scope scope) {
        Scriptable result;
        if (permissions != null)
            result = easy.permissions.check(permissions.getList());
        else result = easy.permissions.check();
        // Stored before either handler runs, so the handler executes with this result already in
        // scope.
        scope.putResult(result);
        Scriptable denied = (Scriptable) result.get("denied", result);
        int deniedCount = ((Number) denied.get("length", denied)).intValue();
        if(deniedCount != 0 && onDenied != null)
            easy.execute(onDenied, scope);
        else if(deniedCount == 0 && onGranted != null)
            easy.execute(onGranted, scope);
        return scope.result();
    }

}
