/*
 * Callback run when the hosting activity stops, given that activity.
 */
package com.norteren.ab;

import android.app.Activity;

/**
 * SimpleActivity calls this from its onStop.
 */
public interface OnActivityStopListener {
    public void onActivityStop(Activity activity);
}
