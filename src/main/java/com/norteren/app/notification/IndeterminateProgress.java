/*
 * Makes a notification show an indeterminate progress bar, passing zero for max and progress since
 * an indeterminate bar ignores them.
 */
package com.norteren.app.notification;

import android.app.Notification;

import com.norteren.ab.easy.Scope;

public class IndeterminateProgress extends Progress {

    @Override
    public void updateBuilder (Notification.Builder builder, Scope scope) {
        builder.setProgress(0, 0, true);
    }

}
