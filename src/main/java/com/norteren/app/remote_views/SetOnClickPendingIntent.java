/*
 * Makes the target view of a RemoteViews launch the evaluated PendingIntent when clicked, using
 * the view id resolved by Operation.
 */
package com.norteren.app.remote_views;

import android.app.PendingIntent;
import android.widget.RemoteViews;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class SetOnClickPendingIntent extends Operation {
    private Action pendingIntent;

    @Override
    public void doOperation (Scope scope, RemoteViews rv, int viewId) {
        PendingIntent pi = evalToType(pendingIntent,
                PendingIntent.class, scope);
        rv.setOnClickPendingIntent(viewId, pi);
    }

}
