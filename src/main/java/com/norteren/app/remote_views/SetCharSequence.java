/*
 * Calls the named CharSequence setter on the target view with the evaluated value, using an empty
 * string when the value is absent.
 */
package com.norteren.app.remote_views;

import android.widget.RemoteViews;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class SetCharSequence extends Update {
    private Action value;

    @Override
    public void updateViews (RemoteViews views, Scope scope, int id, String method) {
        views.setCharSequence(id, method, evalToString(value, "", scope));
    }
}
