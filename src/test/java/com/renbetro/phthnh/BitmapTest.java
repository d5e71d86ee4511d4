/*
 * Robolectric tests, run with native graphics, of the bitmap steps Decode, MakeThumbnail and
 * Compress. Each test builds PNG sources in memory and runs a list of steps through
 * OwnDefinition.start. It then checks the output files by decoding them again, or checks the shown
 * toasts. The open helper confirms through /proc/self/fd that written files were closed.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** J28: bitmaps decoded, sampled, made into thumbnails and compressed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTest {

    /**
     * Compresses a blank w by h ARGB bitmap to PNG and returns it as base64 without line breaks,
     * the form a Decode source string takes.
     */
    private static String png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reads the whole file and decodes it; o, when given, receives outMimeType.
     */
    private static Bitmap decode(String path, BitmapFactory.Options o) throws Exception {
        byte[] b = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
        return BitmapFactory.decodeByteArray(b, 0, b.length, o);
    }

    private static String file(String name) {
        return "{\"_type\":\"files.File\",\"parent\":{\"_type\":\"files.FilesDir\"},\"name\":\"" + name + "\"}";
    }

    /** Whether this process still holds the file open. */
    private static boolean open(String path) throws Exception {
        String file = new java.io.File(path).getCanonicalPath();
        // Lists this process's file descriptors and compares each link target with the canonical
        // path; a descriptor that cannot be read counts as no match.
        try (var fds = java.nio.file.Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return java.nio.file.Files.readSymbolicLink(fd).toString().equals(file);
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    @Test
    public void decodeSampleThumbnailAndCompressToFiles() throws Exception {
        // Decodes the 40x20 PNG with maxWidth 10 into small.png, then thumbnails small.png read by
        // URI to 6x3 and writes thumb.jpg as JPEG; the last two steps read the files again, as a
        // path and as a URI.
        OwnDefinition.start("""
                [{"_type":"bitmap.Compress","output":%s,
                  "image":{"_type":"bitmap.Decode","source":"%s","maxWidth":10}},
                 {"_type":"bitmap.Compress","format":"jpeg","output":%s,
                  "image":{"_type":"bitmap.MakeThumbnail","width":6,"height":3,"image":{"_type":"bitmap.Decode",
                    "source":{"_type":"Expression","text":"Packages.android.net.Uri.parse('file://' + context.getFilesDir() + '/small.png')"}}}},
                 {"_type":"bitmap.MakeThumbnail","image":{"_type":"Expression","text":"context.getFilesDir() + '/small.png'"}},
                 {"_type":"bitmap.MakeThumbnail","image":{"_type":"Expression","text":"Packages.android.net.Uri.parse('file://' + context.getFilesDir() + '/thumb.jpg')"}}]
                """.formatted(file("small.png"), png(40, 20), file("thumb.jpg")));
        String dir = Host.app().getFilesDir() + "/";
        // Neither the writes nor the later reads may leave these files open.
        assertFalse(open(dir + "small.png"));
        assertFalse(open(dir + "thumb.jpg"));
        Bitmap small = decode(dir + "small.png", null);
        // maxWidth 10 on a 40x20 source keeps the 2:1 ratio, giving 10x5.
        assertEquals(10, small.getWidth());
        assertEquals(5, small.getHeight());
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap thumb = decode(dir + "thumb.jpg", o);
        // format jpeg is honoured, as the decoded MIME type shows.
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(6, thumb.getWidth());
        assertEquals(3, thumb.getHeight());
    }

    @Test
    public void bothBoundsStreamsDefaultThumbnailsBase64AndWrongSources() throws Exception {
        // Steps: a default thumbnail of a 64x16 PNG, a toast of its size, two refused steps, and a
        // base64 Compress of the same PNG decoded from a stream with maxWidth 30 and maxHeight 4.
        OwnDefinition.start("""
                [{"_type":"bitmap.MakeThumbnail","image":{"_type":"bitmap.Decode","source":"%s"}},
                 {"_type":"ShowToast","message":{"_type":"Expression","text":"_result_.getWidth() + 'x' + _result_.getHeight()"}},
                 %s, %s,
                 {"_type":"ShowToast","message":{"_type":"bitmap.Compress","asBase64String":true,
                  "image":{"_type":"bitmap.Decode","maxWidth":30,"maxHeight":4,
                    "source":{"_type":"Expression","text":"new java.io.ByteArrayInputStream(Packages.android.util.Base64.decode('%s', 0))"}}}}]
                """.formatted(png(64, 16), OwnDefinition.refused("{\"_type\":\"bitmap.Decode\",\"source\":\"bm90IGFuIGltYWdl\"}"),
                OwnDefinition.refused("{\"_type\":\"bitmap.Compress\",\"image\":\"x\"}"), png(64, 16)));
        // A thumbnail with no size given comes out 48x48, even from a 64x16 source.
        assertTrue(ShadowToast.showedToast("48x48"));
        // A Decode source that is not an image is refused, and the message names the byte array
        // type.
        assertTrue(OwnDefinition.toasts(), ShadowToast.showedToast("refused: Could not convert to bitmap: [B"));
        assertTrue(OwnDefinition.toasts(), ShadowToast.showedToast("refused: Wrong type of the image: x"));
        // The base64 Compress toast is the latest one, so it is decoded back to check its size.
        byte[] b = Base64.decode(ShadowToast.getTextOfLatestToast(), Base64.DEFAULT);
        Bitmap sampled = BitmapFactory.decodeByteArray(b, 0, b.length);
        // Both bounds apply: maxHeight 4 on a 64x16 source divides by 4, giving 16x4, which also
        // fits under maxWidth 30.
        assertEquals(16, sampled.getWidth());
        assertEquals(4, sampled.getHeight());
    }
}
