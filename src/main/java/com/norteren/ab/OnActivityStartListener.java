/*
 * Callback run when the hosting activity starts, given that activity.
 */
package com.norteren.ab;

import android.app.Activity;

/**
 * SimpleActivity calls this from its onStart.
 */
public interface OnActivityStartListener {
    public void onActivityStart(Activity activity);
}
