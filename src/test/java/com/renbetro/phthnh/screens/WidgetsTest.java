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

    private static Main click(String features, String views) throws Exception {
        Main main = Screen.start(features, views).get();
        ((Button) Screen.view(main, "t4_button")).performClick();
        return main;
    }

    @Test
    public void textIsSetReadAndWatched() throws Exception {
        Main main = click("""
                {"_type":"text_view.OnTextChanged","view":ref(view.Reference,"@id/t4_text"),"action":js("t4('feature:' + text)")},
                {"_type":"view.OnEditorAction","view":ref(view.Reference,"@id/t4_text"),"action":js("t4('feature action'); false")}
                """, """
                {"_id_":21,"_type":"Button","onClick":{"_type":"Sequence","list_":[
                  {"_type":"text_view.SetText","view":s("t4_edit"),"text":s("set")},
                  {"_type":"text_view.GetText","view":s("t4_edit")}, js("t4('got:' + _result_)"),
                  {"_type":"Try","body":{"_type":"text_view.GetText","view":s("t4_box")},"onError":js("t4('no text')")}]}},
                {"_id_":23,"_type":"EditText","onTextChange":js("t4('changed:' + text)"),
                 "onEditorAction":js("t4('action:' + actionId)")}
                """);
        assertEquals("changed:set got:set no text", Screen.log());
        EditText edit = Screen.view(main, "t4_edit");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        android.widget.TextView text = Screen.view(main, "t4_text");
        text.setText("shown");
        text.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("action:6 feature:shown feature action", Screen.log());
    }
}
