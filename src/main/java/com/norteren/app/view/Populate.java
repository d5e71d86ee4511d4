/*
 * Resolves a view and applies the configured populate instructions to it.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.Scope;

public class Populate extends ViewAction {

    @Override
    public Object execute(Scope scope) {
        View view = getView(scope);
        instructions.populate(view, scope);
        return scope.result();
    }

    private PopulateInstructions instructions;

}
