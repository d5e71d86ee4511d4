/*
 * Serves app assets with local overrides: a file saved in the _assets_ folder under the app's
 * files directory shadows the packaged asset of the same path. Reads through open, getLength and
 * getFileDescriptor check for an override file first and fall back to the context's AssetManager,
 * while list merges both sources. save writes an override and reset deletes the whole override
 * folder, after which every read goes back to the packaged assets. For example, after save(ctx,
 * in, "img/a.png"), open(ctx, "img/a.png") reads filesDir/_assets_/img/a.png instead of the
 * packaged file.
 */
package com.norteren.ab;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class Assets implements AssetAccess {
    private static final String ASSET_DIR = "_assets_";

    private static File getAssetDir(Context context) {
        return new File(context.getFilesDir(), ASSET_DIR);
    }

    /**
     * Asset paths map directly under the override folder, so directories in the path become
     * directories on disk.
     */
    private static File getAssetFile(Context context, String assetName) {
        return new File(getAssetDir(context), assetName);
    }

    @Override // com.norteren.ab.AssetAccess
    public InputStream open(Context context, String name) throws IOException {
        File assetFile = getAssetFile(context, name);
        // Only a regular file counts as an override; a directory with that name falls through to
        // the packaged asset.
        InputStream result = !assetFile.isFile() ? null : new FileInputStream(assetFile);
        if (result != null) {
            Log.i("Assets", "open modified asset: " + name);
        } else {
            Log.i("Assets", "open actual asset: " + name);
            result = context.getAssets().open(name);
        }
        return result;
    }

    @Override // com.norteren.ab.AssetAccess
    public AssetFileDescriptor getAssetFileDescriptor(Context context, String name) throws IOException {
        File assetFile = getAssetFile(context, name);
        // Only unmodified assets get an AssetFileDescriptor; when an override file exists the
        // result is null.
        if (!assetFile.isFile()) {
            return context.getAssets().openFd(name);
        }
        return null;
    }

    @Override // com.norteren.ab.AssetAccess
    public FileDescriptor getFileDescriptor(Context context, String name) throws IOException {
        File assetFile = getAssetFile(context, name);
        if (assetFile.isFile()) {
            FileDescriptor result = null;
            FileInputStream stream = new FileInputStream(assetFile);
            try {
                // The descriptor belongs to the stream, which stays open for the caller to read.
                result = stream.getFD();
            } catch (Throwable th) {
                try {
                    stream.close();
                } catch (Throwable th2) {
                }
                throw th;
            }
            return result;
        }
        // With no override file, getAssetFileDescriptor opens the packaged asset through openFd.
        AssetFileDescriptor asset = getAssetFileDescriptor(context, name);
        return asset.getFileDescriptor();
    }

    @Override // com.norteren.ab.AssetAccess
    public String[] list(Context context, String path) throws IOException {
        File subModified = getAssetFile(context, path);
        String[] modified = null;
        if (subModified.isDirectory()) {
            modified = subModified.list();
        }
        String[] nonmodified = context.getAssets().list(path);
        // If only one source yields a listing, that array is returned as is.
        if (modified == null) {
            return nonmodified;
        }
        if (nonmodified == null) {
            return modified;
        }
        // Entries are merged through a set, so a name present in both sources appears once and the
        // order of the result is unspecified.
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < modified.length; i++) {
            set.add(modified[i]);
        }
        for (int i = 0; i < nonmodified.length; i++) {
            set.add(nonmodified[i]);
        }
        String[] result = new String[set.size()];
        set.toArray(result);
        return result;
    }

    @Override // com.norteren.ab.AssetAccess
    public long getLength(Context context, String path) throws IOException {
        File assetFile = getAssetFile(context, path);
        if (assetFile.isFile()) {
            return assetFile.length();
        }
        AssetFileDescriptor desc = context.getAssets().openFd(path);
        // The descriptor is closed on both the success and the failure path before the length is
        // returned or the error rethrown.
        try {
            long length = desc.getLength();
            desc.close();
            return length;
        } catch (Throwable th) {
            try {
                desc.close();
            } catch (Throwable th2) {
            }
            throw th;
        }
    }

    /**
     * Removes every override at once, restoring packaged content for all paths.
     */
    public static void reset(Context context) {
        File assetDir = getAssetDir(context);
        if (assetDir.isDirectory()) {
            IOUtils.deleteFolder(assetDir);
        }
    }

    public static void save(Context context, InputStream in, String path) throws IOException {
        File assetFile = getAssetFile(context, path);
        // Parent directories are created first so nested paths such as a/b/c.txt can be written.
        assetFile.getParentFile().mkdirs();
        // Overwrites any existing override at this path; copyStream closes both streams.
        FileOutputStream out = new FileOutputStream(assetFile);
        IOUtils.copyStream(in, out);
        Log.i("Assets", "Modified asset saved: " + path);
    }
}
