/*
 * Contract for reading app assets by a path relative to a context: open a stream, get a descriptor
 * or a length, or list a directory's entries; every method may throw IOException.
 */
package com.norteren.ab;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public interface AssetAccess {
    AssetFileDescriptor getAssetFileDescriptor(Context context, String path) throws IOException;

    FileDescriptor getFileDescriptor(Context context, String path) throws IOException;

    long getLength(Context context, String path) throws IOException;

    String[] list(Context context, String path) throws IOException;

    InputStream open(Context context, String path) throws IOException;
}
