/*
 * Attaches an editor-action listener when the resolved view is a TextView, and attaches nothing
 * for other views. Each action runs in a fresh scope that holds the view, the actionId and the
 * KeyEvent. The scope result decides the listener's return value.
 */
package com.norteren.app.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norteren.ab.easy.Scope;

public class OnEditorAction extends EventHandler {

    @Override
    protected void setupForView(final View view) {
        if (view instanceof TextView) {
            final TextView tv = (TextView) view;

            tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    Scope scope = makeNewScope();
                    scope.put("_ThisView_", tv);
                    scope.put("view", tv);
                    scope.put("actionId", actionId);
                    // The event can be null when the editor action does not come from a key press.
                    scope.put("event", event);
                    runAction("View.OnEditorAction", scope);
                    // A true return marks the action as handled. The default true is used when the
                    // result is not a boolean.
                    return evalToBoolean(scope.result(), true, scope);
                }

            });
        }
    }

}
