/*
 * Keeps a broadcast receiver registered for the activity's lifetime. The filter is evaluated once
 * at setup into an IntentFilter. Each received broadcast runs the action named "action" with the
 * intent bound as "intent". An onDestroy handler unregisters the same receiver object, pairing
 * with the registration made here.
 */
package com.norteren.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class OnReceiveBroadcast extends EventHandler {

    private Action filter;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        Scope scope = makeNewScope();
        // The filter is evaluated only here, so every later broadcast is matched against this one
        // IntentFilter.
        final IntentFilter theFilter = evalToTypeOrThrow(filter, IntentFilter.class, scope);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (debug()) debug("Received intent=" + intent.toString());
                // Each broadcast gets its own scope, so values put during one run do not carry
                // into the next.
                Scope scope = makeNewScope();
                scope.put("intent", intent);
                runAction("action", scope);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            easy.context.registerReceiver(receiver, theFilter, Context.RECEIVER_EXPORTED);
        } else {
            easy.context.registerReceiver(receiver, theFilter);
        }
        if (debug()) debug("Registered");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must stay paired one-to-one with the registration above.
        easy.events.addHandler("onDestroy", new Events.Handler() {
            @Override
            public Object onEvent(String id, Object... values) {
                easy.context.unregisterReceiver(receiver);
                if (debug()) debug("Unregistered");
                return null;
            }
        });
    }

}
