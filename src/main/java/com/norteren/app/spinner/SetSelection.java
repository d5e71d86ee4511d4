/*
 * Evaluates a position, which defaults to 0, and selects it on the target Spinner, failing when
 * the target is not a Spinner.
 */
package com.norteren.app.spinner;

import android.widget.Spinner;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class SetSelection extends SpinnerAction {

    private Action position; // integer

    @Override
    public Object execute(Scope scope) {
        int thePos = evalToInteger(position,0,scope);
        Spinner spinner = getSpinner(scope);
        if (spinner == null) throw new AppError("The view is not a Spinner", "spinner");
        spinner.setSelection(thePos);
        if (debug()) {
            debug("Set selection to " + thePos);
        }
        return scope.result();
    }
}
