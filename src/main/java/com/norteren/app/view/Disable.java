/*
 * Disables the resolved view and leaves the scope result as it was.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.Scope;

public class Disable extends ViewAction {

    @Override
    public Object execute(Scope scope) {
        View view = getView(scope);
        view.setEnabled(false);
        return scope.result();
    }

}
