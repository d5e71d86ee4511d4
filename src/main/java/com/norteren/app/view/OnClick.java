/*
 * Attaches a click listener that runs the handler's action in a fresh scope.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.Scope;

public class OnClick extends EventHandler {

    @Override
    protected void setupForView(final View view) {
        if (debug()) debug("Setup for view " + view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debug()) debug("Click, executing action");
                Scope scope = makeNewScope();
                // The clicked view is bound under both names, so actions can use either.
                scope.put("_ThisView_", v);
                scope.put("view", v);
                runAction("View.OnClick", scope);
            }
        });
    }

}
