/*
 * Broadcast receiver whose onReceive ignores every intent and does nothing.
 */
package com.renbetro.phthnh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VisibilityReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
    }
}
