/*
 * Receives the results of permission requests; SimpleActivity calls it for each registered
 * listener, passing itself as activity.
 */
package com.norteren.ab;

import android.app.Activity;

public interface OnPermissionsResultListener {
    public void onPermissionsResult(Activity activity, int requestCode,
                                    String[] permissions, int[] grantResults);
}
