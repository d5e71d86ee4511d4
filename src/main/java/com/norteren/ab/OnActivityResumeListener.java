/*
 * Callback run when the hosting activity resumes, given that activity.
 */
package com.norteren.ab;

import android.app.Activity;

/**
 * SimpleActivity calls this from its onResume.
 */
public interface OnActivityResumeListener {
    public void onActivityResume(Activity activity);
}
