/*
 * Adds check-state handling to the Button node for checkable Android widgets. setupView registers
 * a listener that runs onCheckedChange in a fresh scope holding the view and its new state.
 * setupValues binds checkedValue through valueSetup, so the widget's checked state follows that
 * value.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public abstract class CompoundButton extends com.norteren.app.Button {
    private Action onCheckedChange, checkedValue;

    @Override
    public void setupView(android.view.View view, Scope scope) {
        super.setupView(view, scope);
        // The view passed in must be an Android CompoundButton, or this cast throws.
        final android.widget.CompoundButton button = (android.widget.CompoundButton) view;
        if (onCheckedChange != null) button.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                // A new scope per change keeps the handler's variables apart from the setup scope;
                // "_ThisView_" and "view" hold the same widget.
                Scope scope = CompoundButton.this.makeNewScope();
                scope.put("_ThisView_", buttonView);
                scope.put("view", buttonView);
                scope.put("isChecked", isChecked);
                easy.execute(onCheckedChange, scope);
            }
        });
    }

    private void checkedUpdate(android.view.View view, Action value, Scope scope) {
        // The value parameter is not used; the checkedValue field is evaluated again, and a null
        // or non-boolean result unchecks the widget.
        Boolean checked = evalToBoolean(checkedValue, null, scope);
        if (debug()) debug("checkedValue evaluated to " + checked);
        ((android.widget.CompoundButton) view).setChecked(checked != null ? checked.booleanValue() : false);
    }

    @Override
    protected void setupValues(android.view.View view, Scope scope) {
        super.setupValues(view, scope);
        if (checkedValue != null) {
            valueSetup(view, checkedValue, new View.Updater() {
                @Override
                public void update(android.view.View view, Action value, Scope scope) {
                    checkedUpdate(view, value, scope);
                }
            }, scope);
        }
    }
}
