/*
 * Invokes Access.check by reflection and returns true if it completes; any failure, whether the
 * class is missing or the check throws, is logged and the application package is disabled before
 * returning false.
 */
package com.norteren.ab;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Method;

public class Check {
    public static boolean check(Context context) {
        try {
            Class clazz = Class.forName("com.norteren.ab.Access");
            Method method = clazz.getMethod("check", Context.class);
            method.invoke(null, context);
            return true;
        } catch (Throwable error) {
            Log.e("Check", "error", error);
            // disable the application when the access check fails
            PackageManager manager = context.getPackageManager();
            manager.setApplicationEnabledSetting(context.getPackageName(), 2, 0);
            return false;
        }
    }
}
