/*
 * Runs a receive action when the component is set up, and can also register a BroadcastReceiver at
 * runtime. That receiver is an instance of the app's own component class named after the node and
 * filtered on one action. Registration happens in appSetup, only when registerOnStart is true. It
 * happens at most once per application bundle.
 */
package com.norteren.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.app.Component;
import com.norteren.app.intent.Filter;

/**
 * A Component which receives Intents.
 */
public class Receiver extends Component {

    private Action onReceive;
    private Filter intentFilter;
    private BooleanValue exported;
    private BooleanValue registerOnStart;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        if (onReceive != null) {
            // When an onReceive action is set, setup schedules it through easy.runLater to run in
            // a fresh scope instead of running it inline.
            easy.runLater(new Runnable() {
                @Override
                public void run() {
                    executeOnReceive(makeNewScope());
                }
            });
        }
    }

    public void executeOnReceive(Scope scope) {
        easy.execute(onReceive, scope);
    }

    public void appSetup(final Easy easy) {
        if (registerOnStart != null && registerOnStart.getBoolean()) {
            // The receiver class is the own component named like the node.
            String receiverClassName = easy.ownComponentClass(getName());
            Bundle bundle = easy.appContext.getBundle();
            // The flag is keyed by class name; for a receiver class a.b.R the key is
            // "a.b.R.registered". A later call that finds it true returns without registering
            // again.
            String key = receiverClassName + ".registered";
            if (bundle.getBoolean(key, false))
                return;
            bundle.putBoolean(key, true);
            // Failures while loading the class or creating an instance of it are wrapped in an
            // AppError.
            Class<? extends BroadcastReceiver> cls;
            try {
                cls = (Class<? extends BroadcastReceiver>)Class.forName(receiverClassName);
            } catch (Throwable ex) {
                throw new AppError(ex);
            }
            BroadcastReceiver receiver;
            try {
                receiver = cls.newInstance();
            } catch (Throwable ex) {
                throw new AppError(ex);
            }
            String action = null;
            if (intentFilter != null)
                action = intentFilter.getAction();
            // When the filter has no action, nothing is registered.
            if (action != null) {
                // A leading dot is prefixed with the package name; for package a.b, ".REFRESH"
                // becomes "a.b.REFRESH". A dotless name starting with ACTION_ is looked up as an
                // Intent constant. Any other name is used as it is.
                int dotIndex = action.indexOf('.');
                if (dotIndex == 0)
                    action = easy.context.getPackageName() + action;
                else if (dotIndex < 0 && action.startsWith("ACTION_")) {
                    // resolve a constant name of android.content.Intent to its value
                    try {
                        action = (String)android.content.Intent.class.getField(action).get(null);
                    } catch (Throwable ex) {
                        Log.i("Receiver", "Could not get field from Intent: " + ex.toString());
                        // If the lookup fails, the 7-character "ACTION_" prefix is replaced with
                        // "android.intent.action.", so "ACTION_FOO" becomes
                        // "android.intent.action.FOO".
                        action = "android.intent.action." + action.substring(7);
                    }
                }
                IntentFilter filter = new IntentFilter(action);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // When exported is not set, the receiver is registered as exported.
                    boolean isExported = exported == null ? true : exported.getBoolean();
                    //noinspection WrongConstant
                    int flag = isExported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED;
                    easy.appContext.registerReceiver(receiver, filter, flag);
                } else
                    easy.appContext.registerReceiver(receiver, filter);
                Log.i("Receiver", "Receiver " + getName() + " registered for action=" + action);
            }
        }
    }
}
