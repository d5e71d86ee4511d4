/*
 * Started service that delegates to the app's service object. onCreate creates and sets up an Easy
 * instance, each start command is forwarded to Easy's service object, and onDestroy lets that
 * object clean up before Easy itself is shut down.
 */
package com.norteren.ab.easy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

public class EasyService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only used through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("EasyService", "onCreate");
        super.onCreate();
        easy = new Easy();
        easy.setupForService(this);
        super.onCreate();
    }

    Easy easy;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("EasyService", "onStartCommand flags=" + flags + ", startId=" + startId
                + ", intent=" + (intent == null ? "null" : intent.toUri(0)));
        // The intent may be null, as Android does when restarting a sticky service; it is passed
        // on unchanged along with the flags and startId.
        return easy.easyService.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        easy.easyService.onDestroy();
        easy.shutDown();
        super.onDestroy();
        Log.i("EasyService", "onDestroy");
    }
}
