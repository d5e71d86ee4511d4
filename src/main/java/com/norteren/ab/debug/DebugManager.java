/*
 * Keeps one binding from this process to DebugService, made when getInstance first builds the
 * single instance; the constructor binds at once with BIND_AUTO_CREATE, so the service is created
 * if it is not running. Nothing here unbinds, and the connection callbacks only log.
 */
package com.norteren.ab.debug;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Manages binding to a remote {@link DebugService}.
 */
public class DebugManager {

    private static DebugManager theInstance;

    private Context context;

    public static DebugManager getInstance(Context context) {
        if (theInstance == null)
            theInstance = new DebugManager(context.getApplicationContext());
        return theInstance;
    }

    private DebugManager(Context context) {
        Log.i("DebugManager", "Constructor");
        this.context = context;
        bindToService();
    }

    private void bindToService() {
        try {
            Intent intent = new Intent(context, DebugService.class);
            context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            Log.i("DebugManager", "bindService done");
        } catch (Throwable ex) {
            // Failures are only logged, so getInstance still returns an instance.
            Log.e("DebugManager", "error", ex);
        }
    }

    private final ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("DebugManager", "Connected to DebugService");
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.i("DebugManager", "Disconnected from DebugService");
        }
    };

}
