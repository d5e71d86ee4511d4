/*
 * Adapts JSAppActivity to wrap an EasyActivity. The parent's initialization runs only when
 * actualInitActivity is called, and default layout setup and stream copying do nothing.
 */
package com.norteren.ab.easy;

import android.content.Intent;
import android.net.Uri;

import com.norteren.support7.JSAppActivity;

import org.json.JSONObject;

public class JSEasyActivity extends JSAppActivity {

    final EasyActivity activity;

    public JSEasyActivity(EasyActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void initActivity() {
        // Initialization is deferred to actualInitActivity
    }

    /**
     * Runs JSAppActivity's own initialization, which the initActivity override skips.
     */
    public void actualInitActivity() {
        super.initActivity();
    }

    @Override
    protected void setupDefaultLayout(String layoutName) {
    }

    @Override
    public void copyStream(Intent sourceIntent, Uri destination, JSONObject result) {
    }
}
