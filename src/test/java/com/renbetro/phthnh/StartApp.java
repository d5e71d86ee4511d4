/*
 * Starts Main under Robolectric with native graphics and prints the visible view tree with ids and
 * texts, the latest toast, and whether Main is finishing. It then draws the decor view into a
 * bitmap and writes it as target/screen.png. Nothing is asserted, so it fails only if startup,
 * drawing or writing throws.
 */
package com.renbetro.phthnh;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start, run by ./start: launches Main as a new user would, then prints what
 * the screen shows and saves a picture of the window. Not one of the tests (surefire runs *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Main main = Host.startMain().get();
        System.out.println("== screen of " + main.getClass().getName());
        View root = main.getWindow().getDecorView();
        print(root, "");
        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("finishing: " + main.isFinishing());
        // Both sides are clamped to at least 1 because createBitmap rejects a zero width or
        // height, which a decor view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // For PNG, which is lossless, the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    /**
     * Prints v and then, depth first, its children, indenting each level by two more spaces. A
     * view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // An id with a resource entry prints as @name. An id the resources do not know
                // prints as #number instead of failing the walk.
                id = " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + v.getId();
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
