/*
 * Action that closes the on-screen keyboard for the current window. It takes the window token from
 * the focused view or, when nothing has focus, from the decor view.
 */
package com.norteren.app.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class HideSoftKeyboard extends AppObject implements Action {

    @Override
    public Object execute(Scope scope) {

        // Any failure, including a missing input method service, is swallowed, so the action
        // always returns the scope's result.
        try {
            InputMethodManager imm = (InputMethodManager)
                    easy.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = easy.activity.getCurrentFocus();
            if (view==null) {
                // the window's own view carries the window token
                view = easy.activity.getWindow().getDecorView();
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Throwable e) {
        }
        return scope.result();
    }
}
