/*
 * Callback run when the hosting activity pauses, given that activity.
 */
package com.norteren.ab;

import android.app.Activity;

/**
 * SimpleActivity calls this from its onPause.
 */
public interface OnActivityPauseListener {
    public void onActivityPause(Activity activity);
}
