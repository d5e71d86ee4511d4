/*
 * Lets other code in the app change this ViewSelector's selection by broadcast while the view is
 * attached to a window. The receiver listens for an action made of the hosting activity's class
 * name plus .NavigationDrawer.selectionChanged, so each activity class has its own action. An
 * "index" extra selects by position; otherwise an "id" extra selects by view id. Registration
 * happens on attach and is undone on detach.
 */
package com.norteren.support7;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.norteren.ab.Utils;
import com.norteren.ab.ViewSelector;

public class NavigationDrawerSelector extends ViewSelector {
    private BroadcastReceiver receiver;

    public NavigationDrawerSelector(Context context) {
        super(context);
    }

    public NavigationDrawerSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationDrawerSelector(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is made on each attach and replaces the field, so the receiver
        // unregistered on detach is the one from the latest attach.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("Nav..DrawerSelector", "Received notification");
                // index wins when both extras are present. An id of 0 or below is ignored, and
                // that includes an id extra that is not an int, since getIntExtra then returns the
                // default 0.
                if (intent.hasExtra("index")) {
                    int pos = intent.getIntExtra("index", 0);
                    Log.i("Nav..DrawerSelector", "pos=" + pos);
                    switchToPosition(pos);
                } else if (intent.hasExtra("id")) {
                    int id = intent.getIntExtra("id", 0);
                    Log.i("Nav..DrawerSelector", "id=" + id);
                    if (id > 0)
                        switchTo(id);
                }
            }
        };

        Activity act = Utils.toActivity(getContext());
        if (act != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(act.getClass().getName() +
                    ".NavigationDrawer.selectionChanged");
            // Intents sent with no category still match, because a filter only needs to contain
            // every category the intent carries.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Only broadcasts from within the app reach the receiver: from API 33 it is registered
            // as not exported; before, senders need a signature permission that only this app holds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(receiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(receiver, filter, getContext().getPackageName()
                        + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The receiver was registered on attach only when an activity was found.
        if (Utils.toActivity(getContext()) != null)
            getContext().unregisterReceiver(receiver);
    }
}
