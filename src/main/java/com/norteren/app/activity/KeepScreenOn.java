/*
 * During setup, adds the keep-screen-on flag to the activity window so the screen stays on while
 * that window is shown.
 */
package com.norteren.app.activity;

import android.view.WindowManager;

import com.norteren.ab.easy.Easy;
import com.norteren.app.AppObject;

public class KeepScreenOn extends AppObject {
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        easy.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
