/*
 * Checks what console nodes, script console calls and Debug nodes write to the builder's console
 * log store. The @Before step clears the cached Console so that getInstance builds one for this
 * test's application. entries then scans that store for lines containing a marker, and each test
 * uses its own marker so that other entries are filtered out.
 */
package com.renbetro.phthnh;

import static com.renbetro.phthnh.Nodes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norteren.ab.Console;
import com.norteren.ab.ConsoleImpl;
import com.norteren.ab.debug.LogEntries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    /** A refused start earlier in the process reports with no context and leaves the dummy console cached. */
    @Before
    public void freshConsole() throws Exception {
        // Resetting the static field means the next Console.getInstance makes a new instance
        // instead of returning one cached earlier in the process.
        Field instance = Console.class.getDeclaredField("theInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The entries of the builder's console store that hold the text, oldest first. */
    static String entries(String text) {
        LogEntries log = ((ConsoleImpl) Console.getInstance(Host.app())).getLogEntries();
        StringBuilder b = new StringBuilder();
        // getItem is read until it returns null, so the store's count is never consulted. Matching
        // is a plain substring test on each JSON entry text.
        for (int k = 0; log.getItem(k) != null; k++) if (log.getItem(k).contains(text)) b.append(log.getItem(k)).append('\n');
        return b.toString();
    }

    @Test
    public void logsReachTheConsoleStore() throws Exception {
        // One sequence covers each source: a Log node, a script console.log whose three arguments
        // are joined by spaces, an Error node, an IsNull carrying a Debug tag, and a Trace.
        start(seq(n("console.Log", "message", s("t5 hello")),
                js("console.log('t5', 'from', 'script')"),
                n("console.Error", "message", s("t5 bad")),
                n("IsNull", "value", s("t5"), "debug", n("Debug", "tag", s("t5"))),
                n("console.Trace")));
        String out = entries("t5");
        assertTrue(out.contains("\"type\":\"message\",\"message\":\"t5 hello\",\"src\":\"Sequence\""));
        assertTrue(out.contains("\"message\":\"t5 from script\",\"src\":\"InlineScript\",\"line\":1"));
        assertTrue(out.contains("\"type\":\"exception\"") && out.contains("\"details\":\"t5 bad\""));
        // IsNull on the string 't5' evaluates to false, and the Debug child records this with the
        // node type and tag.
        assertTrue(out.contains("\"type\":\"debug\",\"message\":\"Evaluated to false\",\"nodeType\":\"IsNull\",\"tag\":\"t5\""));
        // The trace text does not contain t5, so it is searched for by its own marker. It lists
        // the enclosing Sequence.
        assertTrue(entries("Console.Trace").contains("\"message\":\"Console.Trace\\nSequence\\n\""));
    }

    @Test
    public void disabledDebugIsSilentAndScriptErrorsAreReported() throws Exception {
        // The Debug node is disabled, so no entry carries its tag. The script has a syntax error,
        // which the Try catches while a compile entry still reaches the store.
        start(seq(n("IsNull", "value", s("x"), "debug", n("Debug", "tag", s("t5off"), "disabled", b(true))),
                n("Try", "body", js("var t5broken = ;"))));
        assertEquals("", entries("t5off"));
        assertTrue(entries("t5broken").contains("\"type\":\"compile\""));
    }
}
