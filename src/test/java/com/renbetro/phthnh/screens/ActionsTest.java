/*
 * Runs one test on the screen_widgets layout. A button's click runs a sequence of view actions,
 * and its long click runs a sequence that undoes part of them. The actions name views by
 * reference, by plain name and by "@id/" name. The test then reads visibility, enabled state,
 * backgrounds, text and the t4 log to check each action's effect.
 */
package com.renbetro.phthnh.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbetro.phthnh.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J07: view actions, with the view given by reference, by name and by "@id/" name. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    @Test
    public void viewActionsChangeTheScreen() throws Exception {
        // The Try step shows a view that does not exist and passes the error message to t4, which
        // the test reads back as "View not found".
        Main main = Screen.start("", """
                {"_id_":21,"_type":"Button","onClick":{"_type":"Sequence","list_":[
                  {"_type":"view.Hide","view":ref(view.Reference,"@id/screen_text")},
                  {"_type":"view.Hide","view":s("screen_check"),"invisible":b(true)},
                  {"_type":"view.Disable","view":s("@id/screen_edit")},
                  {"_type":"view.SetBackgroundColor","view":s("screen_box"),"color":ref(ColorReference,"@color/screen_red")},
                  {"_type":"view.SetBackground","view":s("screen_image"),"drawable":ref(DrawableReference,"@drawable/green_dot")},
                  {"_type":"view.Remove","view":s("screen_seek")},
                  {"_type":"view.Populate","view":s("screen_root"),"instructions":{"_type":"view.PopulateInstructions","list_":[
                    {"_type":"view.PopulateInstruction","view":s("@id/screen_text"),"property":s("text"),"value":s("populated")}]}},
                  {"_type":"Try","body":{"_type":"view.Show","view":s("screen_nothing")},"onError":js("t4(error.getMessage())")}]},
                 "onLongClick":{"_type":"Sequence","list_":[
                  {"_type":"view.Show","view":s("screen_text")},
                  {"_type":"view.Enable","view":s("screen_edit")},
                  {"_type":"view.ShowExclusively","view":s("screen_check")}, b(true)]}},
                {"_id_":22,"_type":"TextView"}
                """).get();
        Button button = Screen.view(main, "screen_button");
        button.performClick();
        TextView text = Screen.view(main, "screen_text");
        // Populate runs after Hide, so the hidden view still gets the new text.
        assertEquals(View.GONE, text.getVisibility());
        assertEquals("populated", text.getText().toString());
        assertEquals(View.INVISIBLE, Screen.view(main, "screen_check").getVisibility());
        assertFalse(Screen.view(main, "screen_edit").isEnabled());
        // 0xFFFF0000 is the value the test expects from @color/screen_red.
        assertEquals(0xFFFF0000, ((ColorDrawable) Screen.view(main, "screen_box").getBackground()).getColor());
        assertTrue(Screen.view(main, "screen_image").getBackground() instanceof GradientDrawable);
        // The removed view is no longer in the hierarchy, so looking it up by name finds nothing.
        assertNull(Screen.view(main, "screen_seek"));
        assertTrue(Screen.log().contains("View not found"));
        button.performLongClick();
        assertEquals(View.VISIBLE, Screen.view(main, "screen_check").getVisibility());
        assertTrue(Screen.view(main, "screen_edit").isEnabled());
        // view.Show made the text visible again, but ShowExclusively then hid the other views
        // beside screen_check, including the text and the button itself.
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
    }
}
