/*
 * Callback for configuring RemoteViews from a Scope and a State.
 */
package com.norteren.ab.easy;

import android.widget.RemoteViews;

public interface RemoteRevivable {
    void setupRemoteView(RemoteViews views, Scope scope, State state);
}
