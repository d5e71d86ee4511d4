/*
 * Tests that views declared in screen JSON get their handlers, value bindings, inflation and
 * persistence, by starting a Main through Screen with inline view entries. Each entry's _id_
 * matches the tag of a layout view, as the findViewWithTag('22') lookup after inflation shows.
 * Handlers record text with t4, and Screen.log returns what was recorded since the previous read.
 * That is why consecutive asserts see only their own entries.
 */
package com.renbetro.phthnh.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetro.phthnh.Host;
import com.renbetro.phthnh.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J05/J06/J45: views bound by tag, their handlers, value bindings, resources, Inflate and Persist. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Builds a one-pointer event at (1,1) with no meta state, stamped now, for driving touch
     * handlers directly.
     */
    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0);
    }

    @Test
    public void handlersOfBoundViews() throws Exception {
        // The box's 10dp width gives its first layout a right edge of 10 against an old right of
        // 0. That is the layout entry seen at startup.
        Main main = Screen.start("", """
                {"_id_":21,"_type":"Button","onClick":js("t4('click')"),"onLongClick":js("t4('long'); true")},
                {"_id_":22,"_type":"TextView","id":s("screen_text"),"onInit":js("t4('init:' + view.getId())"),
                 "onUpdate":js("t4('update:' + eventName + ':' + params[0])"),
                 "onDetachedFromWindow":js("t4('detached')")},
                {"_id_":30,"_type":"View","layout_width":s("10dp"),
                 "onTouchDown":js("t4('down')"),"onTouchUp":js("t4('up'); false"),
                 "onFocusGain":js("t4('gain')"),"onFocusLoss":js("t4('loss')"),
                 "onLayoutChange":js("t4('layout:' + rect.right + '/' + oldRect.right)")}
                """).get();
        TextView text = Screen.view(main, "screen_text");
        // onInit runs before the first layout, so its entry comes first in the log.
        assertEquals("init:" + text.getId() + " layout:10/0", Screen.log());
        // Dispatching the named update event reaches the text view's onUpdate, with the event name
        // and the extra argument as params[0].
        main.getEasy().events.dispatchEvent("view.onUpdate.screen_text", "x");
        assertEquals("update:view.onUpdate.screen_text:x", Screen.log());
        Button button = Screen.view(main, "screen_button");
        button.performClick();
        // onLongClick's script ends in true, and that value becomes the long-click result.
        assertTrue(button.performLongClick());
        View box = Screen.view(main, "screen_box");
        assertTrue(box.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN)));
        // onTouchUp returns false, so the dispatch reports the up event as unhandled.
        assertFalse(box.dispatchTouchEvent(touch(MotionEvent.ACTION_UP)));
        box.requestFocus();
        box.clearFocus();
        // The two relayouts log right edges as new/old pairs: 7 against the startup 10, then 9
        // against 7.
        box.layout(0, 0, 7, 7);
        box.layout(0, 0, 9, 9);
        ((ViewGroup) text.getParent()).removeView(text);
        // After removal the text view logs "detached", and this second update adds nothing to the
        // log, so its onUpdate no longer fires.
        main.getEasy().events.dispatchEvent("view.onUpdate.screen_text", "y");
        assertEquals("click long down up gain loss layout:7/10 layout:9/7 detached", Screen.log());
    }

    @Test
    public void valuesFollowTheirVariablesAndResourcesResolve() throws Exception {
        // Defines Main with a boolean variable, a click feature that clears it, and views whose
        // enabled, clickable, visibility and colour values are bound to it or to resources.
        Screen.define("Main", "", """
                {"_type":"Variable","name":s("t4on"),"init":b(true)}
                """, """
                {"_type":"view.OnClick","view":ref(view.Reference,"@id/screen_button"),"action":js("t4on = false")}
                """, """
                {"_id_":22,"_type":"TextView","textValue":ref(StringReference,"@string/screen_hello"),
                 "backgroundColorValue":ref(ColorReference,"@color/screen_red")},
                {"_id_":30,"_type":"View","enabledValue":{"_type":"variable.Get","name":s("t4on")},
                 "backgroundColorValue":s("#3366CC"),
                 "visibilityValue":{"_type":"variable.Get","name":s("t4on")},
                 "clickableValue":{"_type":"variable.Get","name":s("t4on")}}
                """);
        Main main = Host.startMain().get();
        TextView text = Screen.view(main, "screen_text");
        assertEquals("Hello from a string resource", text.getText().toString());
        // The colour resource resolves to opaque red, with full alpha in the top byte.
        assertEquals(0xFFFF0000, ((ColorDrawable) text.getBackground()).getColor());
        View box = Screen.view(main, "screen_box");
        assertTrue(box.isEnabled() && box.isClickable() && box.getVisibility() == View.VISIBLE);
        // The six-digit "#3366CC" string becomes the opaque colour 0xFF3366CC.
        assertEquals(0xFF3366CC, ((ColorDrawable) box.getBackground()).getColor());
        ((Button) Screen.view(main, "screen_button")).performClick();
        // The click clears t4on, and the bound values are checked only after queued main-looper
        // work has run.
        ShadowLooper.idleMainLooper();
        assertFalse(box.isEnabled() || box.isClickable());
        // A false visibility value maps to GONE rather than INVISIBLE.
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void inflateBindsTheNewViews() throws Exception {
        // The click runs a Sequence: Inflate leaves the new view tree in _result_, and the script
        // then looks up tag 22 inside it.
        Main main = Screen.start("", """
                {"_id_":21,"_type":"Button","onClick":{"_type":"Sequence","list_":[
                  {"_type":"view.Inflate","layout":s("@layout/screen_widgets")},
                  js("t4('inflated:' + _result_.findViewWithTag('22').getText())")]}},
                {"_id_":22,"_type":"TextView","textValue":s("bound")}
                """).get();
        ((Button) Screen.view(main, "screen_button")).performClick();
        // The inflated TextView already shows "bound", so bindings for tag 22 apply to freshly
        // inflated views as well.
        assertEquals("inflated:bound", Screen.log());
    }

    @Test
    public void anEditTextKeepsItsTextAcrossAPause() throws Exception {
        String views = """
                {"_id_":23,"_type":"EditText","id":s("screen_edit"),"persist":{"_type":"Persist"}}
                """;
        // The same views string is used for both starts, so the second activity restores the same
        // persisted view.
        ActivityController<Main> c = Screen.start("", views);
        ((EditText) Screen.view(c.get(), "screen_edit")).setText("typed");
        // Tearing the activity down is what makes Persist write the text into the
        // "viewPersistence" preferences under the view id.
        c.pause().stop().destroy();
        assertTrue(c.get().getSharedPreferences("viewPersistence", Context.MODE_PRIVATE)
                .getString("screen_edit", "").contains("typed"));
        // A new start reads the stored entry back into the EditText.
        Main again = Screen.start("", views).get();
        assertEquals("typed", ((EditText) Screen.view(again, "screen_edit")).getText().toString());
    }
}
