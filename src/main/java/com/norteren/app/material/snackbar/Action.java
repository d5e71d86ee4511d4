/*
 * Configures the action button of a Snackbar. It evaluates label in the caller's scope and throws
 * if the result is null. It then sets the label as a resource id or as text, together with a click
 * listener.
 */
package com.norteren.app.material.snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.norteren.ab.easy.Scope;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Action extends AppObject {

    private com.norteren.app.Action label;
    private com.norteren.app.Action onClick;

    public void setupSnackbar(
            Snackbar sb,
            Scope scope) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click gets a fresh scope that exposes the clicked view and the snackbar
                // before onClick runs.
                Scope scope = makeNewScope();
                scope.put("view", view);
                scope.put("snackbar", sb);
                executeBoxed("onClick", Action.this.onClick, scope);
            }
        };
        executeBoxed("label", label, scope);
        Object theLabel = scope.result();
        if (theLabel == null)
            throw new CommonNode.AppError("The field 'label' evaluated to null");
        // An Integer label is a string resource id, and any other value uses toString.
        if (theLabel instanceof Integer)
            sb.setAction((Integer) theLabel, listener);
        else
            sb.setAction(theLabel.toString(), listener);
    }
}
