package com.norteren.ab.easy;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Listens for download requests and instructs the DownloadManager to download the file.
 */
public class EasyDownloadListener implements DownloadListener {
    private final WebView webView;

    public EasyDownloadListener(WebView webView) {
        this.webView = webView;
    }

    private boolean havePermission(String permission) {
        var pm = webView.getContext().getPackageManager();
        var result = pm.checkPermission(permission, webView.getContext().getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private static String lastPathSegment(String name) {
        // Takes the part after the last forward or back slash, so a header name cannot place the
        // file in another directory; "a/../b.txt" gives "b.txt".
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(slash + 1).trim();
        // Empty, "." and ".." are rejected so the caller falls back to guessing a name from the
        // URL.
        if (base.isEmpty() || base.equals(".") || base.equals(".."))
            return null;
        return base;
    }

    /**
     * called whenever a download is requested from this WebView.
     *
     * @param url                to download
     * @param userAgent          to use for download request
     * @param contentDisposition of attachment, used to find the file name
     * @param mimetype           of the downloaded file
     * @param contentLength      not used in this listener
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Context ctx = webView.getContext();

        String urlLC = url.toLowerCase();
        // DownloadManager handles only http and https; other schemes are refused with a toast
        // before building a request.
        if (!urlLC.startsWith("http:") && !urlLC.startsWith("https:")) {
            Toast.makeText(ctx.getApplicationContext(), "Can only download from http: and https: URLs", Toast.LENGTH_LONG).show();
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // find file name
        String name = null;
        Log.i("EasyDownloadListener", "contentDisposition=" + contentDisposition);
        if (contentDisposition != null) {
            // TODO: parse contentDisposition correctly
            var pat = "filename=\"";
            // Only the quoted filename="..." form is matched; unquoted or filename* forms fall
            // through to URLUtil.guessFileName.
            int idx = contentDisposition.indexOf(pat);
            if (idx >= 0) {
                idx += pat.length();
                // Searching from idx + 1 skips a quote right after the opening one, so end is never
                // idx; an empty quoted name runs on to the next quote, if there is one.
                int end = contentDisposition.indexOf('"', idx + 1);
                if (end > idx)
                    name = contentDisposition.substring(idx, end);
                else
                    Log.i("EasyDownloadListener", "pat end not found");
            }
            else
                Log.i("EasyDownloadListener", "pat not found");
        }
        if (name != null)
            name = lastPathSegment(name);
        if (name == null)
            name = URLUtil.guessFileName(url, contentDisposition, mimetype);
        Log.i("EasyDownloadListener", "name=" + name);

        // cookies (needed for dynamic content)
        String cookies = CookieManager.getInstance().getCookie(url);

        // Cookies and user agent are passed on so the download server sees the same session as the
        // WebView.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        request.addRequestHeader("Cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimetype);
        request.setTitle(name);
        var dm = (DownloadManager)ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        Toast.makeText(webView.getContext().getApplicationContext(), "Download started", Toast.LENGTH_LONG).show();
    }
}
