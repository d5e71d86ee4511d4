/*
 * Detaches the resolved view from its parent, and the view itself becomes the result. A null view,
 * or a parent that is not a ViewManager, is only logged.
 */
package com.norteren.app.view;

import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;

import com.norteren.ab.easy.Scope;

public class Remove extends ViewAction {

    @Override
    public Object execute(Scope scope) {
        View view = getView(scope);
        // The result is set before removal, so it holds the view even when nothing is removed.
        scope.putResult(view);
        if (view == null) {
            if (debug()) debug("The view is null");
        } else {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewManager) {
                ViewManager vm = (ViewManager) parent;
                vm.removeView(view);
                if (debug()) debug("The view is removed");
            } else {
                if (debug()) debug("The view parent is not an instance of ViewManager");
            }
        }
        return scope.result();
    }

}
