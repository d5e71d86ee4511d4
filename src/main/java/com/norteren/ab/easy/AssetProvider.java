/*
 * Answers a content request for an asset by copying it from Assets into a cache subfolder that
 * mirrors the URI path, then opening that copy read-only; each open rewrites the copy. The MIME
 * type comes from the file extension, query always gives null, and every write operation throws.
 */
package com.norteren.ab.easy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import com.norteren.ab.Assets;
import com.norteren.ab.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves the app's assets (App Builder's modified ones first) read-only as
 * content://<authority>/<asset path>, the URIs that ShareAsset hands to other apps. Each asset is
 * copied to the cache folder and the copy is opened, since packaged assets may be compressed.
 */
public class AssetProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        File copy = new File(getContext().getCacheDir(), "_shared_assets_/" + path);
        try {
            // Creates the asset's folders in the cache, for example _shared_assets_/img for
            // img/a.png.
            copy.getParentFile().mkdirs();
            // copyStream closes both streams, so the copy is complete and closed before it is
            // opened below.
            IOUtils.copyStream(new Assets().open(getContext(), path), new FileOutputStream(copy));
        } catch (IOException ex) {
            // A missing asset reaches the client as FileNotFoundException, the only checked
            // exception openFile declares.
            throw new FileNotFoundException("No asset: " + path);
        }
        return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The extension comes from the URI string, for example "png" for .../a.png; an unknown or
        // missing extension gives the generic binary type.
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Assets are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Assets are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Assets are read-only");
    }
}
