/*
 * Application-wide setup hook whose only effect is writing a log entry.
 */
package com.norteren.ab.easy;

import android.app.Application;
import android.util.Log;

public class EasyApp {
    public static void setup(Application app) {
        Log.i("EasyApp", "setup");
    }
}
