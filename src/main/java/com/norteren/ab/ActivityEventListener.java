/*
 * Declares the callbacks an ActivityEventProvider activity makes on each listener it holds, one
 * per pause, resume, destroy, result, configuration or new-intent event, each passing in that
 * activity.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * An activity that is an ActivityEventProvider calls this on each registered listener as its
 * lifecycle, results and configuration change.
 */
public interface ActivityEventListener {
    public void onActivityPause(Activity activity);

    public void onActivityResume(Activity activity);

    public void onActivityDestroy(Activity activity);

    /**
     * Receives the requestCode, resultCode and data Intent the activity got back.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public void onConfigurationChanged(Activity activity, Configuration newConfig);

    public void onNewIntent(Activity activity, Intent intent);
}
