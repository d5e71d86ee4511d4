/*
 * Base for spinner actions. It resolves the spinner action to a view and returns that view as a
 * Spinner, or returns null, logged in debug mode, so each caller decides how to fail.
 */
package com.norteren.app.spinner;

import android.view.View;
import android.widget.Spinner;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

abstract public class SpinnerAction extends AppObject implements Action {

    private Action spinner; // view

    public Spinner getSpinner(Scope scope) {
        View view = evalToView(spinner, scope);
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (debug()) {
            debug("Not a Spinner: " + view);
        }
        return null;
    }
}
