/*
 * Sets a determinate progress bar in a RemoteViews from value and max, which default to 0 and 100.
 */
package com.norteren.app.remote_views;

import android.widget.RemoteViews;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class SetProgress extends Update {
    private Action value, max;

    /**
     * Overrides Update's step so the method action is never evaluated and its missing-method error
     * cannot occur.
     */
    @Override
    public void doOperation (Scope scope, RemoteViews rv, int viewId) {
        // No setter is called by name here, so no method is needed.
        updateViews(rv, scope, viewId, null);
    }

    @Override
    public void updateViews (RemoteViews views, Scope scope, int id, String method) {
        int intValue = evalToInteger(value, 0, scope);
        int intMax = evalToInteger(max, 100, scope);
        views.setProgressBar(id, intMax, intValue, false);
        if(debug()) {
            debug("execute max=" + intMax + ", value=" + intValue + ", id=" + id);
        }
    }

}
