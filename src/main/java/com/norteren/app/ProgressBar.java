/*
 * Binds a native ProgressBar's progress to a scripted value. The value is re-applied through an
 * updater whenever valueSetup triggers it.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;
import com.norteren.app.progress_bar.Type;

public class ProgressBar
        extends View {

    private Type type;
    private Action progressValue;

    @Override
    protected void setupValues(final android.view.View view, Scope scope) {
        super.setupValues(view, scope);
        if (progressValue != null) {
            // The updater ignores the value it is handed and re-evaluates the progressValue field
            // instead.
            valueSetup(view, progressValue, new Updater() {
                @Override
                public void update(android.view.View view, Action value, Scope scope) {
                    populate_progress(view, progressValue, scope);
                }
            }, scope);
        }
    }

    public void populate_progress(android.view.View view, Object value, Scope scope) {
        // A value that gives no integer sets the progress to 0.
        int progress = evalToInteger(value, 0, scope);
        ((android.widget.ProgressBar)view).setProgress(progress);
        if (debug()) debug("progress set to " + progress);
    }

}
