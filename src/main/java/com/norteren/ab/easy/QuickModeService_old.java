/*
 * A started service that copies files, delivered as content Uris in an intent's ClipData, into
 * files/__assets__ on a background thread, then broadcasts the outcome to a fixed package. Each
 * file's target path is the part of its Uri path after "/debug/", and copyStreams rejects any path
 * that resolves outside the assets directory. Streams are opened on the calling thread in
 * onStartCommand and handed to the worker together with their names, in matching index order. The
 * service returns START_STICKY only when at least one stream opened.
 */
package com.norteren.ab.easy;

import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.norteren.ab.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuickModeService_old extends Service {
    public static final String ASSETS_DIR = "__assets__";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after START_STICKY comes without an intent, so there is nothing to copy.
        if (intent == null) return START_NOT_STICKY;
        ClipData data = intent.getClipData();
        int n = data.getItemCount();
        InputStream[] streams = new InputStream[n];
        String[] names = new String[n];
        boolean haveStreams = false;
        for (int i = 0; i < n; i++) {
            ClipData.Item item = data.getItemAt(i);
            Uri uri = item.getUri();
            try {
                String uriPath = uri.getPath();
                String marker = "/debug/";
                // Example: the Uri path /files/debug/img/a.png gives names[i] = "img/a.png". If
                // the marker is absent, indexOf returns -1 and the substring starts at index 6.
                int pos = uriPath.indexOf(marker);
                names[i] = uriPath.substring(pos+marker.length());
                streams[i] = getContentResolver().openInputStream(uri);
                haveStreams = true;
            } catch (Throwable ex) {
                Log.e("QuickModeService", "error: Cannot open Uri: "+uri.toString(), ex);
            }
        }
        if (haveStreams) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String error = null;
                    // The first copy error ends the loop, so later files are not copied. The
                    // finally block reports either way, with error null on success.
                    try {
                        copyStreams(names, streams);
                    } catch (Throwable ex) {
                        error = ex.toString();
                        Log.e("QuickModeService", "Cannot copy assets", ex);
                    } finally {
                        notifyFinished(error);
                        Log.e("QuickModeService", "Finished, error="+error);
                    }

                }
            }).start();
        } else {
            return START_NOT_STICKY;
        }
        // START_STICKY keeps the service eligible for restart while the copy runs. Such a restart
        // arrives with a null intent, which the check at the top handles.
        return START_STICKY;
    }

    private void copyStreams(String[] paths, InputStream[] streams) throws IOException {
        File assetsDir = new File(getFilesDir(), ASSETS_DIR);
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            InputStream is = streams[i];
            File file = new File(assetsDir, path);
            // Canonical paths resolve ".." and symbolic links, so a name such as ../x is refused
            // before anything is written.
            if (!isInsideDir(assetsDir, file)) {
                if (is != null) is.close();
                throw new IOException("Path outside of assets directory: " + path);
            }
            copyStream(path, is, file);
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator stops a sibling such as __assets__2 from matching the base
        // __assets__. The directory itself also fails the check, since its own path lacks the
        // trailing separator.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void copyStream(String path, InputStream is, File file) throws IOException {
        OutputStream os = new FileOutputStream(file);
        IOUtils.copyStream(is, os);
    }

    private void notifyFinished(String error) {
        // The broadcast is limited to one fixed package, and its error extra is null on success.
        Intent intent = new Intent("com.norteren.appbuilder2.quick.mode.serivice.finished");
        intent.putExtra("error", error);
        intent.setPackage("com.norteren.appbuilder2");
        sendBroadcast(intent);
    }

}
