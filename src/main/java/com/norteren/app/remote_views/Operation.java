/*
 * Base for actions that change one view inside a RemoteViews. execute finds the RemoteViews, then
 * doOperation resolves the view reference to an integer id and passes both to the subclass's
 * three-argument doOperation.
 */
package com.norteren.app.remote_views;

import android.widget.RemoteViews;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public abstract class Operation extends AppObject implements Action {
    private Action view,
            remoteViews;

    abstract public void doOperation(Scope scope, RemoteViews rv, int viewId);

    @Override
    public Object execute (Scope scope) {
        RemoteViews views = null;
        // An explicit remoteViews action wins, and a result that is not a RemoteViews leaves views
        // null and ends in the error below. Without that action the views come from the scope's
        // _remoteViews_ entry.
        if (remoteViews != null) {
            Object retObj = executeIfAction(remoteViews, scope, true);
            if (retObj instanceof RemoteViews) views = (RemoteViews) retObj;
        }
        else views = (RemoteViews) scope.get("_remoteViews_");
        if (views == null)
            throw new CommonNode.AppError("Not in a remote view");
        doOperation (scope, views);
        return scope.result();
    }

    public void doOperation(Scope scope, RemoteViews rv) {
        if (view == null)
            throw new CommonNode.AppError("The view reference is null", "view");
        String ref = evalToResourceReference(view, null, scope);
        if (ref == null)
            throw new CommonNode.AppError("No view", "view");
        int intId = easy.getIntRef(ref, "id");
        doOperation(scope, rv, intId);
    }
}
