/*
 * Prepares this app for a run requested by an intent: it clears both logs, resets the assets,
 * copies files given as ClipData URIs into them, enables every activity of the package and starts
 * the launch activity unless the extra run is false. The outcome goes back as a broadcast whose
 * value extra is OK, Error or NoActivity, and the activity always finishes itself. check is a
 * separate static test, cached in done, of which package installed this app and how its signing
 * certificate hashes.
 */
package com.norteren.ab.debug;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.norteren.ab.Assets;
import com.norteren.ab.Console;
import com.norteren.ab.ConsoleImpl;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Started by App Builder to prepare and run this app.
 */
public class DebugStart extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting done makes the next check call test the installer again.
        done = false;
        // A failure to clear the logs is only logged, so the run still goes on.
        try {
            Logcat.getInstance(this).clear();
            ((ConsoleImpl) Console.getInstance(this)).getLogEntries().clear();
        } catch (Throwable ex) {
            Log.e("DebugStart", "clearing logs", ex);
        }

        try {
            Intent intent = getIntent();
            Log.i("DebugStart", "onCreate, intent=" + intent.toString());

            mark();

            // A missing extra counts as true, so the app runs by default.
            boolean run = intent.getBooleanExtra("run", true);

            Assets.reset(this);

            ClipData cd = intent.getClipData();
            if (cd != null)
                copyModifiedAssets(cd);

            enableActivities();

            if (run)
                startMainActivity();
            else {
                Log.i("DebugStart", "run is not requested");
                sendReply("OK");
            }
        } catch (Throwable ex) {
            Log.e("DebugStart", "error", ex);
            sendReply("Error");
        } finally {
            Log.i("DebugStart", "finishing");
            // Runs on success and failure alike, so this activity never stays open.
            finish();
        }
    }

    private void mark() {
    }

    private void copyModifiedAssets(ClipData cd) {
        // An asset that fails, by a bad path or an IOException, sends Error and the loop goes on
        // with the next item, so one request can produce several replies.
        int n = cd.getItemCount();
        for (int i = 0; i < n; i++) {
            ClipData.Item item = cd.getItemAt(i);
            Uri uri = item.getUri();
            // The fragment of each URI names the target path inside the assets.
            String path = uri.getFragment();
            if (path != null && !isContainedPath(path)) {
                Log.e("DebugStart", "invalid asset path: " + path);
                sendReply("Error");
                continue;
            }
            // Save file to private storage:
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                Assets.save(this, is, path);
            } catch (IOException ex) {
                Log.e("DebugStart", "cannot copy an asset", ex);
                sendReply("Error");
            }
        }
    }

    /**
     * Accepts only relative paths without a .. segment, e.g. img/a.png passes while /a, a/../b and
     * a\..\b fail; a name such as a..b still passes because only whole segments are compared.
     */
    private static boolean isContainedPath(String path) {
        if (path.startsWith("/") || path.startsWith("\\"))
            return false;
        for (String part : path.split("[/\\\\]")) {
            if (part.equals(".."))
                return false;
        }
        return true;
    }

    /**
     * Runs this app itself.
     * Note that this Activity is still running on top of it.
     */
    private void startMainActivity() {
        Log.i("DebugStart", "Starting the main activity.");
        PackageManager pm = getPackageManager();
        // Null when the package has no launcher activity; the caller then gets NoActivity.
        Intent intent = pm.getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            Log.i("DebugStart",
                    "Could not get a launch intent, will not start the main activity."
            );
            sendReply("NoActivity");
        } else {
            try {
                Bundle bundle = ActivityOptions.
                        makeBasic().
                        toBundle();
                bundle.putInt(
                        "android.activity.splashScreenStyle",
                        1
                );
                startActivity(intent, bundle);
                Log.i("DebugStart", "Started the main activity.");
                sendReply("OK");
            } catch (Throwable ex) {
                sendReply("Error");
                Log.e("DebugStart", "cannot start main activity", ex);
            }
        }
    }

    private void enableActivities() {
        PackageManager pm = getPackageManager();

        PackageInfo packageInfo;
        try {
            // MATCH_DISABLED_COMPONENTS lists disabled activities too, so all of them can be
            // enabled; a NameNotFoundException becomes a RuntimeException that onCreate turns into
            // an Error reply.
            packageInfo = pm.getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_ACTIVITIES |
                            PackageManager.MATCH_DISABLED_COMPONENTS
            );
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        ActivityInfo[] activities = packageInfo.activities;
        Log.i("DebugStart", "activities.length=" + activities.length);
        for (ActivityInfo ai : activities) {
            Log.i("DebugStart", "activity=" + ai.name);
            ComponentName cn = new ComponentName(ai.packageName, ai.name);
            // DONT_KILL_APP keeps this running process alive while the setting changes.
            pm.setComponentEnabledSetting(
                    cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
        }
    }

    private void sendReply(String value) {
        // The action ends with this app's package name, so each built app replies on its own
        // action.
        Intent intent = new Intent("reply.to.appbuilder.from." +
                getPackageName());
        intent.putExtra("value", value);
        sendBroadcast(intent);
    }

    /**
     * Caches a passed check for the process; onCreate clears it.
     */
    private static boolean done;

    public static boolean check(Context context) {
        if (done)
            return true;
        try {
            PackageManager pm = context.getPackageManager();
            String installer = pm.getInstallerPackageName(context.getPackageName());
            // A null installer also fails here, since the constant is the receiver of equals.
            if (!"com.norteren.appbuilder2".equals(installer)) {
                Toast.makeText(context,
                        "Not installed by App Builder", Toast.LENGTH_LONG
                ).show();
                return false;
            }
            PackageInfo pi = pm.getPackageInfo(installer, PackageManager.GET_SIGNATURES);
            if (pi == null) {
                Toast.makeText(context,
                        "App Builder is not installed", Toast.LENGTH_LONG
                ).show();
                return false;
            }
            // Hashes the installer's first signing certificate with MessageDigest SHA and
            // Base64-encodes it; flag 0 is Base64.DEFAULT, which ends the text with a newline, so
            // it is trimmed before the prefix test.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(pi.signatures[0].toByteArray());
            String sig = Base64.encodeToString(md.digest(), 0).trim();
            if (!sig.startsWith("SdUgrhbL0owSvdqVtEi5GD8QgP0")) {
                Toast.makeText(context,
                        "App Builder is not found", Toast.LENGTH_LONG
                ).show();
            }
            done = true;
            return true;
        } catch (Throwable ex) {
            // Any exception, including a missing installer package, shows the reinstall message
            // and fails the check.
            Log.e("DebugStart", "error", ex);
            Toast.makeText(context,
                    "Reinstall this app from App Builder", Toast.LENGTH_LONG
            ).show();
            return false;
        }
    }

}
