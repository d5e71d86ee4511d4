/*
 * Action that sets the activity's content view. With view unset, the default content is used;
 * otherwise the view value is used directly when it is a View and inflated through Easy when it is
 * not.
 */
package com.norteren.app.activity;

import android.view.View;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class SetContentView extends AppObject implements Action {

    private Action view;
    private Action ignoreDecor;

    @Override
    public Object execute(Scope scope) {
        // ignoreDecor defaults to false and is passed on only when view is set.
        boolean theIgnore = evalToBoolean(ignoreDecor, false, scope);
        if (view==null) {
            easy.easyActivity.setContentView(scope);
        } else {
            Object theView = executeIfAction(view, scope);
            View aView;
            if (theView instanceof View) aView = (View) theView;
            else try {
                aView = easy.inflateView(theView, scope);
            } catch(Error e) {
                throw new AppError("Cannot inflate view: " + theView, "view");
            }
            easy.easyActivity.setContentView(aView, scope, theIgnore);
        }
        return scope.result();
    }
}
