/*
 * Checks that clipboard.SetText writes the system clipboard and that clipboard.GetText reads it
 * back into a toast, each time through a two-node definition run by OwnDefinition.start. The
 * second test fills the clipboard first, so it can show that a SetText with no text leaves the
 * earlier clip in place.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J27: the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    @Test
    public void setTextThenGetTextShowsIt() throws Exception {
        OwnDefinition.start("""
                [{"_type":"clipboard.SetText","text":"copied"},
                 {"_type":"ShowToast","message":{"_type":"clipboard.GetText"}}]""");
        ClipboardManager cm = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the system ClipboardManager directly, so the check does not depend on the GetText
        // node.
        assertEquals("copied", cm.getText().toString());
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setTextWithoutTextLeavesTheClipboard() throws Exception {
        ClipboardManager cm = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Seeds the clipboard before the definition runs, so the toast can only read 'before' if
        // SetText changed nothing.
        cm.setPrimaryClip(ClipData.newPlainText("", "before"));
        OwnDefinition.start("""
                [{"_type":"clipboard.SetText"},
                 {"_type":"ShowToast","message":{"_type":"clipboard.GetText"}}]""");
        assertEquals("before", ShadowToast.getTextOfLatestToast());
    }
}
