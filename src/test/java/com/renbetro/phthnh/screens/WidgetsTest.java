/*
 * Tests widget actions and bindings for text, checkable views, images, progress and seek bars, and
 * animations. Each test starts a Main from inline feature and view JSON, often by clicking
 * screen_button, and then checks widget state and the text handlers recorded with t4. Failing
 * actions are wrapped in Try, and the error's handler writes the message or a marker into the log.
 */
package com.renbetro.phthnh.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;

import com.norteren.ab.Assets;
import com.renbetro.phthnh.Host;
import com.renbetro.phthnh.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** J08 text, J09 checkable views, J10 images, J11 progress and seek bars, J44 animations. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Starts Main with the given features and views, then clicks screen_button once. The button's
     * onClick sequence has therefore already run when the caller's assertions begin.
     */
    private static Main click(String features, String views) throws Exception {
        Main main = Screen.start(features, views).get();
        ((Button) Screen.view(main, "screen_button")).performClick();
        return main;
    }

    @Test
    public void textIsSetReadAndWatched() throws Exception {
        Main main = click("""
                {"_type":"text_view.OnTextChanged","view":ref(view.Reference,"@id/screen_text"),"action":js("t4('feature:' + text)")},
                {"_type":"view.OnEditorAction","view":ref(view.Reference,"@id/screen_text"),"action":js("t4('feature action'); false")}
                """, """
                {"_id_":21,"_type":"Button","onClick":{"_type":"Sequence","list_":[
                  {"_type":"text_view.SetText","view":s("screen_edit"),"text":s("set")},
                  {"_type":"text_view.GetText","view":s("screen_edit")}, js("t4('got:' + _result_)"),
                  {"_type":"Try","body":{"_type":"text_view.GetText","view":s("screen_box")},"onError":js("t4('no text')")}]}},
                {"_id_":23,"_type":"EditText","onTextChange":js("t4('changed:' + text)"),
                 "onEditorAction":js("t4('action:' + actionId)")}
                """);
        // SetText fires the EditText's onTextChange before GetText returns "set". GetText on the
        // plain View at screen_box fails, and Try turns that failure into "no text".
        assertEquals("changed:set got:set no text", Screen.log());
        EditText edit = Screen.view(main, "screen_edit");
        // IME_ACTION_DONE has the value 6, and that number is what the view's onEditorAction logs.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        android.widget.TextView text = Screen.view(main, "screen_text");
        text.setText("shown");
        // Both entries here come from the feature handlers on screen_text: the text change first,
        // then the editor action.
        text.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("action:6 feature:shown feature action", Screen.log());
    }

    @Test
    public void checkableViews() throws Exception {
        // The sequence checks the CheckBox, reads the Switch's bound checked value, and checks and
        // reads the CheckedTextView. It then asks compound_button.IsChecked about the
        // CheckedTextView, which fails because that view is not a compound button.
        Main main = click("", """
                {"_id_":21,"_type":"Button","onClick":{"_type":"Sequence","list_":[
                  {"_type":"compound_button.SetChecked","view":s("screen_check"),"checked":b(true)},
                  {"_type":"compound_button.IsChecked","view":s("screen_switch")}, js("t4('switch:' + _result_)"),
                  {"_type":"checked_text_view.SetChecked","view":s("screen_checked"),"checked":b(true)},
                  {"_type":"checked_text_view.IsChecked","view":s("screen_checked")}, js("t4('ctv:' + _result_)"),
                  {"_type":"Try","body":{"_type":"compound_button.IsChecked","view":s("screen_checked")},"onError":js("t4('not compound')")}]}},
                {"_id_":24,"_type":"CheckBox","onCheckedChange":js("t4('box:' + isChecked)")},
                {"_id_":25,"_type":"Switch","checkedValue":b(true)},
                {"_id_":26,"_type":"CheckedTextView","onCheckedChange":js("t4('clicked:' + isChecked)")}
                """);
        assertEquals("box:true switch:true ctv:true not compound", Screen.log());
        CheckedTextView checked = Screen.view(main, "screen_checked");
        // The sequence left this view checked, so the click turns it to unchecked, and
        // onCheckedChange sees false.
        checked.performClick();
        assertFalse(checked.isChecked());
        assertTrue(((CheckBox) Screen.view(main, "screen_check")).isChecked());
        assertTrue(((Switch) Screen.view(main, "screen_switch")).isChecked());
        assertEquals("clicked:false", Screen.log());
    }

    @Test
    public void imagesFromAResourceAFileAnAssetAndBase64() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 2x2 bitmap as PNG, and the same bytes serve as file, asset and Base64 image
        // sources.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(Host.app().getFilesDir(), "dot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.writeTo(out);
        }
        Assets.save(Host.app(), new ByteArrayInputStream(png.toByteArray()), "images/dot.png");
        String base64 = android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
        // The first %s receives the file path for the button's long-click, and the second receives
        // the Base64 text for the box's click.
        Main main = click("", """
                {"_id_":21,"_type":"Button","onClick":{"_type":"image_view.SetImage","view":s("screen_image"),
                  "image":ref(DrawableReference,"@drawable/green_dot")},
                 "onLongClick":{"_type":"Sequence","list_":[{"_type":"image_view.SetImage","view":s("screen_image"),"image":s("%s")},b(true)]}},
                {"_id_":22,"_type":"TextView","onClick":{"_type":"image_view.SetImage","view":s("screen_image"),"image":s("images/dot.png")}},
                {"_id_":30,"_type":"View","onClick":{"_type":"image_view.SetImage","view":s("screen_image"),"image":s("%s")}},
                {"_id_":26,"_type":"CheckedTextView","onClick":{"_type":"Try","onError":js("t4(error.getMessage())"),
                  "body":{"_type":"image_view.SetImage","view":s("screen_text"),"image":s("images/dot.png")}}}
                """.formatted(file.getAbsolutePath(), base64));
        ImageView image = Screen.view(main, "screen_image");
        // The click inside click() set the green_dot resource, so the drawable must come from that
        // resource id.
        assertEquals(main.getResources().getIdentifier("green_dot", "drawable", main.getPackageName()), shadowOf(image.getDrawable()).getCreatedFromResId());
        // Each pass clears the image and then triggers one source. The button's long-click loads
        // from the file, the text view from the asset path, and the box from Base64. Each must
        // yield a BitmapDrawable.
        for (String name : new String[]{"screen_button", "screen_text", "screen_box"}) {
            image.setImageDrawable(null);
            View v = Screen.view(main, name);
            if (name.equals("screen_button")) v.performLongClick(); else v.performClick();
            assertTrue(name, image.getDrawable() instanceof BitmapDrawable);
        }
        Screen.view(main, "screen_checked").performClick();
        // SetImage pointed at a TextView fails, and the error message is logged.
        assertTrue(Screen.log().contains("The view is not an ImageView"));
    }

    @Test
    public void progressAndSeekBars() throws Exception {
        // The progress bar's value is bound to t4p, which starts at 30.
        Screen.define("Main", "", """
                {"_type":"Variable","name":s("t4p"),"init":n(30)}
                """, "", """
                {"_id_":21,"_type":"Button","onClick":js("t4p = 70"),"onLongClick":js("t4p = 'much'; true")},
                {"_id_":28,"_type":"ProgressBar","progressValue":{"_type":"variable.Get","name":s("t4p")}},
                {"_id_":29,"_type":"SeekBar","onChange":js("t4('seek:' + progress + ':' + fromUser)"),
                 "onStartTrackingTouch":js("t4('start')"),"onStopTrackingTouch":js("t4('stop')")}
                """);
        Main main = Host.startMain().get();
        ProgressBar progress = Screen.view(main, "screen_progress");
        assertEquals(30, progress.getProgress());
        Button button = Screen.view(main, "screen_button");
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(70, progress.getProgress());
        button.performLongClick();
        ShadowLooper.idleMainLooper();
        // After t4p is set to the string 'much', the bar shows 0 progress.
        assertEquals(0, progress.getProgress());
        SeekBar seek = Screen.view(main, "screen_seek");
        seek.setProgress(40);
        // A programmatic setProgress reports fromUser as false.
        assertEquals("seek:40:false", Screen.log());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the bar's horizontal middle form a user drag. It logs start, a
        // change with fromUser true, and stop, in that order.
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, 1, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, seek.getWidth() / 2f, 1, 0));
        String log = Screen.log();
        assertTrue(log, log.startsWith("start seek:") && log.contains(":true") && log.endsWith("stop"));
    }

    @Test
    public void animationsStartWithTheirListener() throws Exception {
        // The click starts a 100 ms fade on the box with a listener. The long-click first tries a
        // fade with no duration on the text view, then starts a rotation on the box repeated
        // twice.
        Main main = click("", """
                {"_id_":21,"_type":"Button","onClick":{"_type":"view.StartAnimation","view":s("screen_box"),
                  "animation":{"_type":"animation.AlphaAnimation","fromAlpha":f(0),"toAlpha":f(1),"duration":n(100),
                    "listener":{"_type":"animation.Listener","onAnimationStart":js("t4('start')"),"onAnimationEnd":js("t4('end')")}}},
                 "onLongClick":{"_type":"Sequence","list_":[
                  {"_type":"Try","onError":js("t4(error.getMessage())"),"body":{"_type":"view.StartAnimation","view":s("screen_text"),
                    "animation":{"_type":"animation.AlphaAnimation","fromAlpha":f(0),"toAlpha":f(1)}}},
                  {"_type":"view.StartAnimation","view":s("screen_box"),"animation":{"_type":"animation.RotateAnimation",
                    "fromDegrees":f(0),"toDegrees":f(90),"duration":n(50),"repeatCount":n(2)}}, b(true)]}}
                """);
        View box = Screen.view(main, "screen_box");
        AlphaAnimation alpha = (AlphaAnimation) box.getAnimation();
        assertEquals(100, alpha.getDuration());
        long now = SystemClock.uptimeMillis();
        // The first transformation call starts the animation, and a call 200 ms later is past its
        // 100 ms duration. Together they fire onAnimationStart and then onAnimationEnd.
        alpha.getTransformation(now, new Transformation());
        alpha.getTransformation(now + 200, new Transformation());
        assertEquals("start end", Screen.log());
        Screen.view(main, "screen_button").performLongClick();
        // The fade without a duration fails to evaluate one, and Try logs the message.
        assertTrue(Screen.log().endsWith("Cannot evaluate duration to an integer"));
        // The rotation replaced the fade on the box, so the box now holds an animation with a
        // repeat count of 2.
        assertEquals(2, box.getAnimation().getRepeatCount());
    }
}
