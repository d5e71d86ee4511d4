/*
 * Puts a determinate progress bar on a notification builder from the evaluated max and progress
 * actions, which default to 100 and 0, so a progress of 40 with no max shows 40 percent.
 */
package com.norteren.app.notification;

import android.app.Notification;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class PercentProgress extends Progress {
    private Action max,
            progress;

    @Override
    public void updateBuilder (Notification.Builder builder, Scope scope) {
        int theMax = evalToInteger(max, 100, scope);
        int theProgress = evalToInteger(progress, 0, scope);
        builder.setProgress(theMax, theProgress, false);
    }

}
