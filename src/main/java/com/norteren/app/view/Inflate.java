/*
 * Inflates a layout given by resource name or positive integer id, optionally against a container
 * view. It then lets the framework set up the new view tree and returns the root view as the
 * result. Names are resolved through getIntRef, where a value of 0 or below counts as not found.
 */
package com.norteren.app.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Inflate extends AppObject implements Action {

    @Override
    public Object execute(Scope scope) {
        Object theLayout = executeIfAction(layout, scope);
        
        int id;
        if (theLayout instanceof String) {
            String name = (String)theLayout;
            id = easy.getIntRef(name, "layout");
            if (id <= 0)
                throw new AppError("No id found for name " + name);
        } else if (theLayout instanceof Integer) {
            id = (Integer)theLayout;
            if (id <= 0)
                throw new AppError("Invalid layout id value: " + id);
        } else {
            throw new AppError("Wrong type of layout: " + typeOf(theLayout));
        }
        
        View view;
        if (container != null) {
            View theContainer = evalToView(container, scope);
            // A container that is not a ViewGroup is rejected, because inflate needs one as the
            // parent.
            if (theContainer instanceof ViewGroup) {
                // attachToRoot is false, so the container only supplies layout parameters and the
                // caller must add the view itself.
                view = LayoutInflater.from(easy.context).inflate(
                        id, (ViewGroup)theContainer, false);
            } else {
                throw new AppError("Wrong type of container: " + typeOf(theContainer));
            }
        } else {
            // With a null root, the top-level layout parameters from the XML are not applied.
            view = LayoutInflater.from(easy.context).inflate(
                    id, null);
        }
        
        // Setup runs before the view is returned, so callers get an already prepared tree.
        com.norteren.app.View.tryToSetupView(view, easy, scope, true);
        scope.putResult(view);
        return scope.result();
    }
    
    private Action layout;
    private Action container;

}
