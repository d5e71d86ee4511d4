/*
 * Replaces the data of a spinner's existing adapter with the evaluated data action, and does so
 * only when that adapter implements Updatable. Null data or any other kind of adapter is only
 * logged in debug mode, and the scope's current result is returned unchanged.
 */
package com.norteren.app.spinner;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class SetData extends SpinnerAction {

    private Action data; // array

    @Override
    public Object execute(Scope scope) {
        Object theData = executeIfAction(data, scope);
        if (theData != null) {
            // getSpinner returns null when the target is not a Spinner.
            Spinner spinner = getSpinner(scope);
            // Because data is checked first, a target that is not a Spinner is only reported as an
            // error when the data is non-null.
            if (spinner == null) throw new AppError("The view is not a Spinner", "spinner");
            SpinnerAdapter adapter = spinner.getAdapter();
            if (adapter instanceof Updatable) {
                ((Updatable)adapter).update(theData);
                if (debug()) {
                    debug("Spinner data updated");
                }
            } else {
                if (debug()) {
                    debug("The adapter is null or does not allow data update");
                }
            }
        } else {
            if (debug()) {
                debug("The data evaluated to null");
            }
        }
        return scope.result();
    }
}
