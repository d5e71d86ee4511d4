/*
 * During setup, lets the activity appear over the lock screen.
 */
package com.norteren.app.activity;

import android.os.Build;
import android.view.WindowManager;

import com.norteren.ab.easy.Easy;
import com.norteren.app.AppObject;

public class ShowWhenLocked extends AppObject {
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        // Below API 27 the window flag is used; from API 27 on, the activity's setShowWhenLocked
        // is called instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            easy.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            easy.activity.setShowWhenLocked(true);
        }
    }
}
