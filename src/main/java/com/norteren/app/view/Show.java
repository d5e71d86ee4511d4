/*
 * Makes the resolved view VISIBLE and leaves the scope result as it was.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.Scope;

public class Show extends ViewAction {

    @Override
    public Object execute(Scope scope) {
        View view = getView(scope);
        view.setVisibility(View.VISIBLE);
        return scope.result();
    }

}
