/*
 * Exposes Android's DownloadManager to JavaScript in a WebView. startDownload turns a JSON
 * parameter string into a DownloadManager.Request and enqueues it. checkDownloadStatus looks up
 * one download by the id that startDownload returned and returns its columns as JSON. remove
 * passes that id back to the manager. startDownload and checkDownloadStatus store their latest
 * failure in lastError and clear it on success, so a caller that gets 0 or null can then call
 * lastError() to read the cause.
 */
package com.norteren.ab;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class JSDownload {

    public JSDownload(WebView webView) {
        this.webView = webView;
    }

    // return download id, or 0 on error.
    // parms:
    //        url:         required
    //        description: optional. Displayed in the notification
    //        title:       optional. Displayed in the notification
    //        path:        required. Download destination path
    //        public:      optional, defaults to false. If true, download destination is public, otherwise private
    //        dirType:     optional, defaults to null. Download destination directory type. Null means file root
    //        wifiOnly:    optional, defaults to false.
    //        notifications: optional.
    //        visibleInUI: optional, defaults to true.
    //        mimeType:    optional. a hint
    @JavascriptInterface
    public
    long startDownload(String parmStr) {
        // Every failure lands in the catch and gives 0, including malformed JSON, a missing "url"
        // or "path" (getString throws JSONException) and a rejected enqueue.
        try {
            int sdk = Build.VERSION.SDK_INT;

            // The application context serves both the private files-dir destination and the system
            // service lookup.
            Context context = webView.getContext().getApplicationContext();

            DownloadManager.Request request;
            JSONObject jo = new JSONObject(parmStr);

            String url = jo.getString("url");
            request = new DownloadManager.Request(Uri.parse(url));

            boolean wifiOnly = jo.optBoolean("wifiOnly", false);
            if (wifiOnly) request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

            // The null fallback means an absent key leaves the system default title; the same
            // pattern applies to description and mimeType.
            String title = jo.optString("title", null);
            if (title != null) request.setTitle(title);

            String descr = jo.optString("description", null);
            if (descr != null) request.setDescription(descr);

            String path = jo.getString("path");

            boolean isPublic = jo.optBoolean("public", false);
            String dirType = jo.optString("dirType", null);

            // With "public" true, path is placed under the shared public directory of dirType;
            // otherwise it goes under this app's external files directory, where a null dirType
            // means that directory's root.
            if (isPublic)
                request.setDestinationInExternalPublicDir(dirType, path);
            else
                request.setDestinationInExternalFilesDir(context, dirType, path);

            String mimeType = jo.optString("mimeType", null);
            if (mimeType != null) request.setMimeType(mimeType);

            // Notification visibility is set only on HONEYCOMB or later, and only for a value of 0
            // or more. For example, {"notifications":1} calls setNotificationVisibility(1), while
            // an absent key gives -1 and keeps the default.
            if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                int notif = jo.optInt("notifications", -1);
                if (notif >= 0) request.setNotificationVisibility(notif);
            }

            boolean ui = jo.optBoolean("visibleInUI", true);
            request.setVisibleInDownloadsUi(ui);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The returned id is the handle that checkDownloadStatus and remove expect.
            long downloadID = downloadManager.enqueue(request);

            // Clearing here stops an earlier failure from being reported after this success.
            lastError = null;
            return downloadID;
        } catch (Throwable ex) {
            Log.e("JSSystem", "error!!", ex);
            lastError = ex;
            return 0;
        }
    }

    // returns a JSON object with the download's state, or null if the download doesn't exist or on error
    @JavascriptInterface
    public
    String checkDownloadStatus(long downloadID) {
        // Declared outside the try so the finally can close it on every path, including the early
        // null return.
        Cursor cursor = null;
        try {
            Context context = this.webView.getContext().getApplicationContext();

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            cursor = downloadManager.query(query);
            // When no row matches the id, null is returned without touching lastError, so an
            // earlier error message stays readable.
            if (cursor.getCount() == 0) return null;
            cursor.moveToFirst();

            JSONObject jo = new JSONObject();
            // Each value is read by looking up the column index of a DownloadManager column
            // constant. status and reason are DownloadManager's integer codes, passed through
            // unchanged.
            jo.put("bytesTotal", cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
            jo.put("bytesDownloaded", cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            jo.put("lastModified", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
            jo.put("mediaType", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)));
            jo.put("status", cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            jo.put("reason", cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
            jo.put("uri", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
            jo.put("localUri", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

            lastError = null;
            return jo.toString();
        } catch (Throwable ex) {
            // Unlike startDownload, the error is stored without logging, and control falls through
            // to the null return below.
            lastError = ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    @JavascriptInterface
    public
    void remove(long downloadID) {
        // Exceptions here reach the caller directly, and lastError is left unchanged.
        Context context = this.webView.getContext().getApplicationContext();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.remove(downloadID);
    }

    @JavascriptInterface
    public
    String lastError() {
        // Throwable.toString gives the exception class name, followed by its message when there is
        // one.
        if (lastError != null)
            return lastError.toString();
        else return null;
    }

    private WebView webView;
    /**
     * Shared by startDownload and checkDownloadStatus, so it reflects whichever of them ran last.
     */
    private Throwable lastError;
}
