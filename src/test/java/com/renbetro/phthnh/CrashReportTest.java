/*
 * Checks two crash paths: a script that throws while Main starts, and an uncaught exception on the
 * main thread. The first inserts an InlineScript into the packaged definition and expects a
 * dialog, the details on the clipboard, a new console entry, and Main finishing once the dialog
 * goes. The second calls the main thread's handler directly and expects a broadcast to the
 * installer package, a toast and a killed process.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norteren.ab.Console;
import com.norteren.ab.ConsoleImpl;
import com.norteren.ab.debug.LogEntries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A crash is reported to the user, to the console and to App Builder. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * Reads the packaged definition and puts the script before the first item of each list_ array
     * that opens with a newline, using the fixed ids 900 and 901. String.replace inserts it at
     * every such place, and the script must contain no double quote because it is inserted
     * unescaped.
     */
    private static String definition(String script) throws Exception {
        try (InputStream in = Host.app().getAssets().open("_system_/app.easy")) {
            String app = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return app.replace("\"list_\":[\n", "\"list_\":[{\"_type\":\"InlineScript\",\"_id_\":900,"
                    + "\"code\":{\"_type\":\"String\",\"_id_\":901,\"value_\":\"" + script + "\"}},\n");
        }
    }

    /**
     * Scans everything the application broadcast and returns the last intent with the action, or
     * null when none was sent.
     */
    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        return found;
    }

    @Test
    public void aScriptThatThrowsAtStartShowsTheCrashAndItsDetails() throws Exception {
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        Host.definition(definition("throw new Error('boom at start')"));
        LogEntries console = ((ConsoleImpl) Console.getInstance(Host.app())).getLogEntries();
        // Counting first shows that the crash added an entry, rather than an older entry matching
        // by chance.
        int before = console.getCount();
        Main main = Host.startMain().get();

        // The start-time crash shows a dialog, and its details are copied to the clipboard.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("boom at start"));
        assertTrue(console.getCount() > before);
        assertTrue(console.getItem(console.getCount() - 1).contains("boom at start"));
        // Dismissing the dialog and idling runs its dismiss handling, after which Main is
        // finishing.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anUncaughtCrashOnTheMainThreadIsBroadcastToAppBuilder() throws Exception {
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        Host.startMain();
        Thread mainThread = Looper.getMainLooper().getThread();
        // Calls the handler directly instead of throwing on the test thread. The cause is nested
        // so the assertions can show that the broadcast message comes from the cause, not from the
        // outer exception.
        mainThread.getUncaughtExceptionHandler().uncaughtException(mainThread,
                new RuntimeException("outer", new IllegalStateException("the cause")));
        Intent fatal = lastBroadcast("com.norteren.ab.FATAL_EXCEPTION");
        // The broadcast is addressed to the installer package registered by installedByAppBuilder.
        assertEquals("com.norteren.appbuilder2", fatal.getPackage());
        assertEquals("the cause", fatal.getStringExtra("message"));
        assertEquals("App crashed", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
