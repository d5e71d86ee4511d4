/*
 * A broadcast receiver that replaces the stored app.easy file under files/.assets/_system_ with
 * the text from the intent's app.easy extra. It then replies with a broadcast whose action is
 * built from this package's name. The old file is deleted first, so an intent without the extra
 * leaves no file at all. If the intent carries a data Uri, that Uri is opened and closed at once,
 * and a failure there is only logged. Any other error deletes the file again and skips the reply.
 */
package com.norteren.ab.easy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norteren.ab.IOUtils;

import java.io.File;
import java.io.InputStream;

public class QuickModeReceiver_old extends BroadcastReceiver {
    public static final String EXTRA_APP_EASY = "app.easy";

    public static File getAppEasyFile(Context context) {
        return new File(context.getFilesDir(),".assets/_system_/app.easy");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("QuickModeReceiver", "onReceive, intent="+intent.toString());
        File appEasyFile = getAppEasyFile(context);
        appEasyFile.delete();
        try {
            String appEasy = intent.getStringExtra(EXTRA_APP_EASY);
            if (appEasy != null) {
                // mkdirs creates the .assets/_system_ directories on first use.
                appEasyFile.getParentFile().mkdirs();
                IOUtils.writeStringToFile(appEasyFile.toString(), appEasy);
                Log.i("QuickModeReceiver", "app.easy saved");
            }
            Uri data = intent.getData();
            if (data != null) {
                try {
                    InputStream is = context.getContentResolver().openInputStream(data);
                    is.close();
                } catch (Throwable ex) {
                    Log.e("QuickModeReceiver", "uri problem", ex);
                }
            }
            Intent reply = new Intent("reply.to.appbuilder.from."+context.getPackageName());
            context.sendBroadcast(reply);
        } catch (Throwable ex) {
            Log.e("QuickModeReceiver", "error", ex);
            appEasyFile.delete();
        }
    }
}
