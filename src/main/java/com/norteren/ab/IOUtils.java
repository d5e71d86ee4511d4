/*
 * Reads, writes and copies bytes and text between streams and files. Every read and copy ends in
 * copyStream, and every write ends in writeBytesToStream; both close streams in a finally block,
 * so a stream this class is told to close is closed even when a read or write throws. The folder
 * helpers recurse: copyFolder and copyIntoFolder call each other down the tree, and deleteFolder
 * empties each child before deleting the folder itself.
 */
package com.norteren.ab;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream and file helpers. Text is UTF-8 unless a charset is given. Streams handed in are closed
 * here, except where a flag says otherwise.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Drains in fully into an in-memory buffer; copyStream closes in, and closing the
     * ByteArrayOutputStream has no effect on its bytes.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        copyStream(in, out, true, true);
    }

    public static void copyStream(InputStream in, OutputStream out, boolean closeIn, boolean closeOut)
            throws IOException {
        try {
            // Copies in 16 KB chunks; read may return fewer bytes than the buffer holds, so only
            // the first n bytes are written each time.
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            // The close calls run even when the copy throws, so the two flags decide who owns each
            // stream on every path.
            if (closeIn) in.close();
            if (closeOut) out.close();
        }
    }

    public static String readInputStreamToString(InputStream in) throws IOException {
        return readInputStreamToString(in, "UTF-8");
    }

    public static String readInputStreamToString(InputStream in, String charsetName) throws IOException {
        return new String(readStream(in), charsetName);
    }

    public static void copyFile(File src, File dst) throws IOException {
        copyStream(new FileInputStream(src), new FileOutputStream(dst));
    }

    /** Copies the contents of src into dst, making dst. */
    public static void copyFolder(File src, File dst) throws IOException {
        dst.mkdirs();
        File[] files = src.listFiles();
        // listFiles gives null when src is not a folder or cannot be listed; dst is then made but
        // left empty.
        if (files == null) return;
        for (File f : files) {
            copyIntoFolder(f, dst);
        }
    }

    /** Copies src, a file or a folder, into dstFolder under its own name. */
    public static void copyIntoFolder(File src, File dstFolder) throws IOException {
        dstFolder.mkdirs();
        File dst = new File(dstFolder, src.getName());
        // A folder recurses through copyFolder, copying the whole tree; a file is copied byte for
        // byte, replacing any existing file at dst.
        if (src.isDirectory()) copyFolder(src, dst);
        else copyFile(src, dst);
    }

    /** Deletes the folder and everything in it, depth first. */
    public static void deleteFolder(File folder) {
        // For a plain file listFiles gives null, so the recursion stops and the file is deleted
        // directly below.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFolder(f);
            }
        }
        // The result of delete is ignored, so a folder that still holds a child that could not be
        // deleted stays in place.
        folder.delete();
    }

    public static void append(File file, String text) throws IOException {
        // The true flag opens the file in append mode, so the UTF-8 text goes after any existing
        // content.
        writeStringToStream(new FileOutputStream(file, true), text, true);
    }

    public static void writeStringToFile(String path, String data) throws IOException {
        writeStringToStream(new FileOutputStream(path), data, true);
    }

    public static String readFileToString(String path) throws IOException {
        return readInputStreamToString(new FileInputStream(path));
    }

    public static void writeStringToStream(OutputStream out, String data, boolean close) throws IOException {
        // Always UTF-8, whatever the platform's default charset is.
        writeBytesToStream(out, data.getBytes(StandardCharsets.UTF_8), close);
    }

    public static void writeBytesToStream(OutputStream out, byte[] data, boolean close) throws IOException {
        try {
            out.write(data);
            out.flush();
        } finally {
            if (close) out.close();
        }
    }
}
