/*
 * Calls the named int setter on the target view with the evaluated value.
 */
package com.norteren.app.remote_views;

import android.widget.RemoteViews;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class SetInt extends Update {
    private Action value;

    @Override
    public void updateViews (RemoteViews views, Scope scope, int id, String method) {
        Integer intValue = evalToInteger(value, null, scope);
        // A value that does not evaluate to an integer is an error instead of getting a default.
        if (intValue == null) throw new AppError("The value is not an integer", "value");
        if(debug()) {
            debug("execute value=" + intValue + ", id=" + id);
        }
        views.setInt(id, method, intValue);
    }

}
