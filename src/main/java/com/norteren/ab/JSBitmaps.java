/*
 * Decodes an image from a file path or a content URI, optionally downsampled or cut to a
 * thumbnail, and turns it upright. It then writes the image as PNG or JPEG either to a file or
 * into the result as base64. Both script-facing methods share the same chain, decode then output,
 * and report any failure as a JSON error string. One decode may open the source up to three times:
 * once for the bounds, once for the pixels and once for the EXIF data.
 */
package com.norteren.ab;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Bitmaps for the page. Both methods take a JSON object encoded in string with:
 *        src:     required. A file path starting with "/", or a URI such as content://...
 *        dst:     optional. The file to write; without it the result has the image in "base64"
 *        format:  optional, defaults to "png". "jpeg" for JPEG, anything else is PNG
 *        quality: optional, defaults to 100. Ignored for PNG
 * and return {"ok":true} (plus "base64" when there is no dst), or {"error":"..."}.
 * The image is turned upright by its EXIF orientation.
 */
public class JSBitmaps {

    public JSBitmaps(WebView webView) {
        this.webView = webView;
    }

    // A center-cropped thumbnail. Extra params: width and height, optional, default 48.
    @JavascriptInterface
    public
    String makeThumbnail(String params) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jo = new JSONObject(params);
            // A limit of 0, 0 means no downsampling, so the full image is decoded before it is
            // cropped.
            Bitmap bitmap = decode(jo.getString("src"), 0, 0);
            // extractThumbnail scales the image so it covers width by height, then keeps the
            // middle; for example 400x200 to 48x48 scales to 96x48 and keeps the central 48x48.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    jo.optInt("width", 48), jo.optInt("height", 48));
            output(bitmap, jo, result);
        } catch (Throwable e) {
            try { result.put("error", e.toString()); } catch (Throwable e2) {}
        }
        return result.toString();
    }

    // Recompresses the image. Extra params: maxWidth and maxHeight, optional; the image is
    // halved in size until it fits within them (0 or missing means no limit).
    @JavascriptInterface
    public
    String compress(String params) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jo = new JSONObject(params);
            // Only power-of-two downsampling is done, so the result may come out smaller than the
            // limits and is not scaled to match them exactly.
            Bitmap bitmap = decode(jo.getString("src"),
                    jo.optInt("maxWidth", 0), jo.optInt("maxHeight", 0));
            output(bitmap, jo, result);
        } catch (Throwable e) {
            try { result.put("error", e.toString()); } catch (Throwable e2) {}
        }
        return result.toString();
    }

    private InputStream open(String src) throws IOException {
        // A leading slash marks a file path; anything else is parsed as a URI and opened through
        // the content resolver.
        if (src.startsWith("/"))
            return new FileInputStream(src);
        InputStream is = webView.getContext().getContentResolver().openInputStream(Uri.parse(src));
        // A null stream is turned into an IOException, so callers see only one kind of failure.
        if (is == null)
            throw new IOException("Cannot open: " + src);
        return is;
    }

    private Bitmap decode(String src, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 || maxHeight > 0) {
            // The first pass reads only the dimensions.
            options.inJustDecodeBounds = true;
            InputStream is = open(src);
            try {
                BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
            // Doubles the sample size until each side divided by it fits. For example, width 4000
            // with maxWidth 1000 goes to 2000, then 1000, giving inSampleSize 4; the height loop
            // starts from that value, so the larger reduction wins.
            int inSampleSize = 1;
            while (maxWidth > 0 && options.outWidth / inSampleSize > maxWidth)
                inSampleSize *= 2;
            while (maxHeight > 0 && options.outHeight / inSampleSize > maxHeight)
                inSampleSize *= 2;
            options.inSampleSize = inSampleSize;
            // Reset so the second pass decodes the pixels at the chosen sample size.
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap;
        // Opens the source a second time because the bounds pass consumed the first stream.
        InputStream is = open(src);
        try {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
        // decodeStream returns null rather than throwing on data it cannot decode.
        if (bitmap == null)
            throw new IOException("Cannot decode: " + src);
        // The limits were checked against the stored orientation; after a 90 or 270 degree turn
        // the output's width and height are swapped.
        int angle = rotationAngle(src);
        if (angle != 0) {
            Matrix m = new Matrix();
            m.postRotate(angle);
            // With filter set to true the rotated pixels are smoothed; the result is a new bitmap
            // with the rotated dimensions.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    // EXIF orientation 3, 6 and 8 give 180, 90 and 270; anything else, or no EXIF, gives 0.
    private int rotationAngle(String src) {
        try {
            ExifInterface exif;
            // A file path lets ExifInterface read the file itself; the stream constructor exists
            // only from Android N, so on older systems a URI image is left unrotated.
            if (src.startsWith("/"))
                exif = new ExifInterface(src);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream is = open(src);
                try {
                    exif = new ExifInterface(is);
                    // the attributes are read by the constructor
                } finally {
                    is.close();
                }
            } else
                return 0;
            // A missing tag reads as ORIENTATION_NORMAL.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    private void output(Bitmap bitmap, JSONObject jo, JSONObject result) throws Exception {
        // Only the exact lower-case string "jpeg" picks JPEG; "jpg" or "JPEG" both give PNG.
        Bitmap.CompressFormat format = "jpeg".equals(jo.optString("format", "png")) ?
                Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        int quality = jo.optInt("quality", 100);
        String dst = jo.optString("dst", null);
        if (dst != null) {
            // Any existing dst file is replaced, and the stream is closed even when compress
            // throws.
            OutputStream os = new FileOutputStream(dst);
            try {
                bitmap.compress(format, quality, os);
            } finally {
                os.close();
            }
        } else {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            bitmap.compress(format, quality, bas);
            // NO_WRAP keeps the base64 on one line without inserted newlines, so script can use it
            // directly, for instance in a data URL.
            result.put("base64", Base64.encodeToString(bas.toByteArray(), Base64.NO_WRAP));
        }
        // Reached only when the output was written; if something throws, this line is skipped and
        // the caller adds "error" instead.
        result.put("ok", true);
    }

    private final WebView webView;
}
