/*
 * Reads one named argument from a Fragment's argument Bundle and makes it the scope result. The
 * Fragment comes from the fragment action when that is set. Otherwise it comes from the scope
 * variable "_fragment_", or else from the view in "_ThisView_", and with neither an AppError is
 * raised. When the Bundle is missing or lacks the name, defaultValue is run and its value becomes
 * the result, or null if there is no default.
 */
package com.norteren.app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.StringValue;

public class Argument extends AppObject implements Action
{
    private Action fragment;
    private StringValue name;
    private Action defaultValue;

    @Override
    public Object execute(Scope scope) {
        Fragment theFragment = null;
        if(fragment != null) {
            theFragment = this.evalToTypeOrThrow(fragment, Fragment.class, scope);
        } else {
            if(scope.has("_fragment_"))
                theFragment = (Fragment) scope.get("_fragment_");
            else if(scope.has("_ThisView_")) {
                View view = (View) scope.get("_ThisView_");
                theFragment = com.norteren.app.Fragment.getFragment(view);
            }
            if(theFragment == null)
                throw new CommonNode.AppError("Cannot obtain the Fragment object");
        }
        Bundle args = theFragment.getArguments();
        if(args != null) {
            String theName = name.getString();
            // containsKey is used instead of a null check, so a name stored with a null value
            // gives null and does not fall back to defaultValue.
            if(args.containsKey(theName)) {
                scope.putResult(args.get(theName));
                return scope.result();
            }
        }
        if(defaultValue != null) {
            Object result = this.executeIfAction(defaultValue, scope);
            scope.putResult(result);
        } else {
            scope.putResult(null);
        }
        return scope.result();
    }
}
