/*
 * Handles WebView download requests by giving http and https URLs to the system DownloadManager
 * and reporting completion back to the page. onDownloadStart checks WRITE_EXTERNAL_STORAGE. If the
 * permission is missing but declared, it registers itself with the hosting ActivityEventProvider,
 * requests the permission and keeps the URL, and onPermissionsResult later resumes with
 * doDownloadRequest. doDownloadRequest enqueues the download and registers a one-shot receiver for
 * it. When the download completes, the receiver fires a "downloadComplete" event to the WebView
 * with the URL, status and file as JSON.
 */
package com.norteren.ab;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONObject;

public class SimpleDownloadListener implements DownloadListener, OnPermissionsResultListener {

    /**
     * URL waiting between onDownloadStart and doDownloadRequest. It is cleared after enqueue, so a
     * later permission result without a pending URL only logs.
     */
    private String url;

    private final WebView webView;

    public SimpleDownloadListener(WebView webView) {
        this.webView = webView;
    }


    /**
     * Searches the manifest's requested permissions for an exact string match. It also returns
     * false, after logging, when the package lookup fails or no permissions are listed.
     */
    private boolean isPermissionDeclared(String permission) {
        try {
            Context context = webView.getContext();
            PackageManager packageManager = webView.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                String[] permissions = packageInfo.requestedPermissions;
                if (permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permission.equals(permissions[i])) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            Log.e("SimpleDownloadListener", "error", ex);
        }
        return false;
    }


    /**
     * Asks PackageManager for the current grant state, so it reflects a grant the user has just
     * made in the permission dialog.
     */
    private boolean havePermission(String permission) {
        PackageManager packageManager = webView.getContext().getPackageManager();
        int hasPerm = packageManager.checkPermission(
                permission,
                webView.getContext().getPackageName());
        return hasPerm == PackageManager.PERMISSION_GRANTED;
    }

    private static final int REQ_CODE = 1355;

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Context context = webView.getContext();
        String urlLC = url.toLowerCase();
        if (!(urlLC.startsWith("http:") || urlLC.startsWith("https:"))) {
            Toast.makeText(context.getApplicationContext(), "Can only download from http: and https: URLs", Toast.LENGTH_LONG).show();
            return;
        }
        if (!havePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // A permission missing from the manifest cannot be requested at runtime, so the user
            // only sees a toast and nothing is downloaded.
            if (!isPermissionDeclared(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(context.getApplicationContext(), "Need WRITE_EXTERNAL_STORAGE permission to be declared.", Toast.LENGTH_LONG).show();
            } else {
                Activity act = Utils.toActivity(context);
                // If the context does not resolve to an ActivityEventProvider activity, nothing
                // happens: no request and no toast.
                if (act instanceof ActivityEventProvider) {
                    String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityEventProvider aep = (ActivityEventProvider) act;
                    // Registers before requesting, so the result is routed to onPermissionsResult.
                    aep.addActivityEventListener(this);
                    act.requestPermissions(perms, REQ_CODE);
                    // The permission result arrives later as a separate callback, so setting the
                    // URL after requestPermissions still comes before it is read.
                    this.url = url;
                }
            }
        } else {
            this.url = url;
            doDownloadRequest();
        }
    }

    private void doDownloadRequest() {
        String url = this.url;
        Context context = webView.getContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        String tmpName = url;
        if (tmpName.startsWith("http://")) {
            tmpName = tmpName.substring(7);
        } else if (tmpName.startsWith("https://")) {
            tmpName = tmpName.substring(8);
        }
        tmpName = tmpName.replace('/', '-');
        final String name = tmpName;
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A one-element array lets the anonymous receiver read the id that enqueue assigns after
        // the receiver is registered. It holds -1 until then.
        final long[] id = {-1};
        // A new receiver per download. It waits for the ACTION_DOWNLOAD_COMPLETE of its own
        // download, then unregisters and reports it.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each registered receiver gets every ACTION_DOWNLOAD_COMPLETE broadcast. Ignoring
                // other ids lets concurrent downloads each report once, and the receiver
                // unregisters on its own match.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id[0]) return;
                context.unregisterReceiver(this);
                JSONObject obj = new JSONObject();
                try {
                    // This is the local url captured before the field was cleared, so it survives
                    // this.url = null.
                    obj.put("url", url);
                    // status stays -1 and file stays null when the query finds no row. file is
                    // read only for STATUS_SUCCESSFUL and is sent as JSON null otherwise.
                    int status = -1;
                    String file = null;
                    Bundle extras = intent.getExtras();
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                    Cursor c = dm.query(q);
                    if (c.moveToFirst()) {
                        status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            file = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }
                    }
                    c.close();
                    obj.put("status", status);
                    obj.put("file", file == null ? JSONObject.NULL : file);
                } catch (Throwable ex) {
                }
                // Any exception above is swallowed. The event still fires, carrying whatever
                // fields were added before the failure.
                WebViewHelper.fireEvent("downloadComplete", obj.toString(), webView);
            }
        };
        // On TIRAMISU and later, the overload with flags is used. RECEIVER_EXPORTED lets the
        // broadcast sent by the download service reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webView.getContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            webView.getContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        // enqueue returns the id that the receiver compares against.
        id[0] = dm.enqueue(request);
        this.url = null;
        Toast.makeText(webView.getContext().getApplicationContext(), "Download started", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, because the activity passes every permission result to
        // every matching listener.
        if (requestCode == REQ_CODE) {
            if (url != null) {
                if (havePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    doDownloadRequest();
                } else {
                    Log.i("SimpleDownloadListener", "still don't have permission.");
                }
            } else {
                Log.i("SimpleDownloadListener", "url is null in onActivityResult.");
            }
        }
    }
}
