/*
 * Base for RemoteViews changes that call a setter by name. doOperation evaluates the method action
 * to a name, fails when it is null, and hands the name and the view id to updateViews.
 */
package com.norteren.app.remote_views;

import android.widget.RemoteViews;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.CommonNode;

public abstract class Update extends Operation {
    private Action method;

    public abstract void updateViews (RemoteViews views, Scope scope, int id, String method);

    @Override
    public void doOperation (Scope scope, RemoteViews rv, int viewId) {
        String methodName = evalToString(method, null, scope);
        if (methodName == null) throw new CommonNode.AppError("No method", "method");
        updateViews (rv, scope, viewId, methodName);
    }
}
