/*
 * Handles each broadcast with its own short-lived Easy instance, which is created, set up with
 * this receiver, the context and the intent, and shut down before onReceive returns.
 */
package com.norteren.ab.easy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EasyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("EasyReceiver", "onReceive, class=" + getClass().getName()
                + ", intent=" + intent.toURI().toString());
        Easy easy = new Easy();
        easy.setupForReceiver(this, context, intent);
        easy.shutDown();
    }
}
