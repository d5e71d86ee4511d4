/*
 * Throws an Error whenever DebugStart.check returns false for the given context, otherwise returns
 * normally.
 */
package com.norteren.ab;

import android.content.Context;

import com.norteren.ab.debug.DebugStart;

public class Access {
    public static void check(Context context) {
        if (!DebugStart.check(context)) {
            throw new Error("Check failed");
        }
    }
}
