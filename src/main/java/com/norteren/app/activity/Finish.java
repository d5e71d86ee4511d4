/*
 * Action that finishes the current activity and then returns the scope's result unchanged.
 */
package com.norteren.app.activity;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Finish extends AppObject implements Action {

    @Override
    public Object execute(Scope scope) {
        easy.activity.finish();
        return scope.result();
    }
}
