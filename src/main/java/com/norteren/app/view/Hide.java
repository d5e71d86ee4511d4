/*
 * Hides the resolved view. By default it is made GONE, and with 'invisible' true it is made
 * INVISIBLE.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class Hide extends ViewAction {

    private Action invisible;

    @Override
    public Object execute(Scope scope) {
        View view = getView(scope);
        boolean theInvisible = evalToBoolean(invisible, false, scope);
        
        // INVISIBLE keeps the view's layout space, while GONE gives it up.
        view.setVisibility(theInvisible ? View.INVISIBLE : View.GONE);

        return scope.result();
    }

}
