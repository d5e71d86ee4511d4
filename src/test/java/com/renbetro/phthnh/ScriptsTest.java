/*
 * Builds definitions with Nodes and checks how the script engine runs them. The tests cover inline
 * scripts, script files saved to assets, defined functions, static variables, calls, event
 * listeners and timeouts, and the errors raised by wrong calls. Each test reads its result from
 * the latest toast, and the last one also checks the stack text of an error raised outside any
 * action.
 */
package com.renbetro.phthnh;

import static com.renbetro.phthnh.Nodes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norteren.ab.Assets;
import com.norteren.ab.easy.ExecutionStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {

    @Test
    public void scriptsFunctionsAndCallsRunFromTheDefinition() throws Exception {
        // The script is saved into assets before start, so the ScriptFile can load it when Main
        // starts.
        Assets.save(Host.app(), new ByteArrayInputStream("function inc(v) { return v + 1; }".getBytes()), "scripts/lib.js");
        // Return ends the body, so the toast after it is never shown.
        String twice = n("Function", "name", s("twice"), "body",
                seq(n("Argument", "name", s("x")), n("Return", "value", expr("x * 2")), toast(s("not reached"))));
        start(new String[]{js("var a = 2;"), n("ScriptFile", "file", n("AssetFile", "path_", "\"scripts/lib.js\"")), twice, n("StaticVariable", "name", s("counter"))},
                seq(n("LocalVariable", "name", s("r"), "init", n("Call", "name", s("twice"), "arguments", list("List", i(5)))),
                        n("LocalVariable", "name", s("e"), "init", n("Execute", "value", expr("(function() { return inc(a); })"))),
                        n("LocalVariable", "name", s("m"), "init", n("InvokeMethod", "feature", s("counter"), "method", s("getName"))),
                        toast(expr("r + ' ' + e + ' ' + m + ' ' + twice(4) + ' ' + engine.evaluate('a') + ' ' + (R.layout._gen101 > 0)"))));
        // twice(5) = 10, inc(a) = 2 + 1 = 3, getName gives counter, twice(4) = 8, and a is 2. The
        // generated layout id is above 0.
        assertEquals("10 3 counter 8 2 true", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scriptGlobalsReachEventsAndTimeouts() throws Exception {
        String say = n("Function", "name", s("say"), "body", seq(n("Argument", "name", s("text")), toast(n("localVariable.Get", "name", s("text")))));
        // The timeout fires on another thread after 10 ms, so the loop below idles up to 100 times
        // at 20 ms steps.
        start(new String[]{say}, js("events.addListener('tick', function(n) { say('tick ' + n); });"
                + "Timeout.setTimeout(function() { easy.events.dispatchEvent('tick', 1); }, 10);"));
        for (int k = 0; k < 100 && !ShadowToast.showedToast("tick 1"); k++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.showedToast("tick 1"));
    }

    @Test
    public void wrongCallsAndMissingFilesAreCaught() throws Exception {
        String firstArg = n("Function", "name", s("firstArg"), "body",
                seq(n("Argument", "name", s("x")), n("Return", "value", n("localVariable.Get", "name", s("x")))));
        // null.x throws when broken runs.
        String broken = n("Function", "name", s("broken"), "body", seq(js("null.x")));
        Main main = start(new String[]{firstArg, broken},
                seq(js("var errors = [], who = 'me'"),
                        n("Try", "body", n("Call", "name", s("who")), "onError", js("errors.push(error.getThrowable().getMessage())")),
                        n("Try", "body", n("ScriptFile", "file", n("AssetFile", "path_", "\"scripts/none.js\"")),
                                "onError", js("errors.push(error.getThrowable().getMessage())")),
                        toast(expr("errors.join('; ') + '; ' + firstArg()"))));
        // Calling who, which holds the string me, fails; the missing asset fails too. firstArg()
        // gets no argument and returns null.
        assertEquals("The method is not a function: who, it is me; No script file in assets: scripts/none.js; null",
                ShadowToast.getTextOfLatestToast());
        try { // called from a script that no action runs
            main.getEasy().evaluate("(function () { return broken(); })()");
            fail();
        } catch (ExecutionStack.ExecutionError e) {
            // The error's text begins with the node types on its execution stack, InlineScript
            // then Sequence.
            assertTrue(e.toString(), e.toString().startsWith("InlineScript\nSequence\n"));
        }
    }
}
