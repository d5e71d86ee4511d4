/*
 * A JSActivity bound to an AppActivity, built by AppActivity.createJSActivity by default.
 */
package com.norteren.support7;

import com.norteren.ab.JSActivity;

/**
 * The JSActivity of an AppActivity.
 */
public class JSAppActivity extends JSActivity {

    public JSAppActivity(AppActivity activity) {
        super(activity);
    }
}
