/*
 * Robolectric tests of the debug link between the app and the tool that deploys it. DebugStart
 * takes files offered as content URIs in the intent's clip data, answers each deploy by broadcast
 * and relaunches Main. DebugService exposes the console through its binder interface. FilteredLog
 * filters a LogEntries source while that source keeps changing. The application writes its
 * preferences and installs its exception handler at boot. Helpers register content streams with
 * the shadow resolver and collect reply broadcasts, so each test drives public entry points and
 * checks what they leave behind.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.norteren.ab.Console;
import com.norteren.ab.TheExceptionHandler;
import com.norteren.ab.debug.DebugService;
import com.norteren.ab.debug.DebugStart;
import com.norteren.ab.debug.FilteredLog;
import com.norteren.ab.debug.IDebugFile;
import com.norteren.ab.debug.IDebugService;
import com.norteren.ab.debug.ILogListener;
import com.norteren.ab.debug.LogEntries;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** What App Builder does with the app: deploy and run it, and read its console. */
@RunWith(RobolectricTestRunner.class)
public class AppBuilderTest {

    /**
     * Pushed definition: Main, a ContentFragment showing layout _gen101, layout _gen_activity_main
     * hosting that fragment in container, and _gen101 holding one TextView with _id_ 107, which
     * the deploy test later finds as R.id._gen107.
     */
    private static final String PUSHED = "{\"_type\":\"App\",\"_id_\":1,\"features\":{\"_type\":\"app.Features\",\"_id_\":2,\"list_\":["
            + "{\"_type\":\"Activity\",\"_id_\":3,\"name\":{\"_type\":\"String\",\"_id_\":4,\"value_\":\"Main\"},"
            + "\"features\":{\"_type\":\"activity.Features\",\"_id_\":5,\"list_\":[]}},"
            + "{\"_type\":\"Fragment\",\"_id_\":10,\"name\":{\"_type\":\"String\",\"_id_\":11,\"value_\":\"ContentFragment\"},"
            + "\"layout\":{\"_type\":\"LayoutReference\",\"_id_\":12,\"ref\":{\"_type\":\"String\",\"_id_\":13,\"value_\":\"@layout/_gen101\"}}},"
            + "{\"_type\":\"LayoutResource\",\"_id_\":8,\"name\":{\"_type\":\"String\",\"_id_\":9,\"value_\":\"_gen_activity_main\"},"
            + "\"view\":{\"_type\":\"FrameLayout\",\"_id_\":80,\"views\":{\"_type\":\"ViewList\",\"_id_\":82,\"list_\":["
            + "{\"_type\":\"FragmentContainerView\",\"_id_\":90,\"id\":{\"_type\":\"String\",\"_id_\":91,\"value_\":\"container\"},"
            + "\"fragment\":{\"_type\":\"fragment.Reference\",\"_id_\":92,\"name\":{\"_type\":\"String\",\"_id_\":93,\"value_\":\"ContentFragment\"}}}]}}},"
            + "{\"_type\":\"LayoutResource\",\"_id_\":14,\"name\":{\"_type\":\"String\",\"_id_\":15,\"value_\":\"_gen101\"},"
            + "\"view\":{\"_type\":\"LinearLayout\",\"_id_\":101,\"views\":{\"_type\":\"ViewList\",\"_id_\":102,\"list_\":["
            + "{\"_type\":\"TextView\",\"_id_\":107,\"textValue\":{\"_type\":\"String\",\"_id_\":111,\"value_\":\"Pushed by App Builder\"}}]}}}"
            + "]}}";

    /**
     * The URI fragment carries the relative path and the path's hashCode varies the URI per path;
     * the content is served as UTF-8 bytes through the shadow resolver.
     */
    private static Uri offer(String path, String content) {
        Uri uri = Uri.parse("content://com.norteren.appbuilder2.files/" + path.hashCode() + "#" + path);
        shadowOf(Host.app().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    /**
     * Keeps, in sent order, the value extra of each broadcast whose action is the reply action for
     * this package, and ignores every other broadcast.
     */
    private static List<String> replies() {
        List<String> values = new ArrayList<>();
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
            if (i.getAction().equals("reply.to.appbuilder.from." + Host.app().getPackageName())) values.add(i.getStringExtra("value"));
        }
        return values;
    }

    @Test
    public void appBuilderDeploysItsDefinitionAndRunsTheApp() throws Exception {
        Host.installedByAppBuilder();
        PackageManager pm = Host.app().getPackageManager();
        ComponentName main = new ComponentName(Host.app(), Main.class);
        // Main is disabled first so that the test can show the deploy enables it again.
        pm.setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        ClipData clip = ClipData.newRawUri("assets", offer("_system_/app.easy", PUSHED));
        // A second item whose path climbs out of the target directory; it must bring an Error
        // reply and no file.
        clip.addItem(new ClipData.Item(offer("../escaped.txt", "x")));
        Intent deploy = new Intent();
        deploy.setClipData(clip);
        ActivityController<DebugStart> start = Robolectric.buildActivity(DebugStart.class, deploy).create();

        assertTrue(start.get().isFinishing());
        // The replies are expected as Error then OK, and escaped.txt must not appear in the files
        // directory.
        assertEquals(List.of("Error", "OK"), replies());
        assertFalse(new File(Host.app().getFilesDir(), "escaped.txt").exists());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(main));
        Intent launch = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(main, launch.getComponent());

        // Starting Main from the launch intent shows the pushed layout's text, proving the
        // definition took effect.
        Main shown = Robolectric.buildActivity(Main.class, launch).setup().get();
        TextView text = shown.findViewById(R.id._gen107);
        assertEquals("Pushed by App Builder", text.getText().toString());
    }

    @Test
    public void aDeployWithoutRunOnlyPreparesTheApp() throws Exception {
        // With run set to false and no clip data, the deploy still answers OK but starts no
        // activity.
        ActivityController<DebugStart> start = Robolectric.buildActivity(DebugStart.class,
                new Intent().putExtra("run", false)).create();
        assertEquals(List.of("OK"), replies());
        assertEquals(null, shadowOf(start.get()).getNextStartedActivity());
    }

    @Test
    public void theDebugServiceServesTheConsoleAndTellsTheListener() throws Exception {
        // The binder from onBind is wrapped by the AIDL stub, the way a client in another process
        // would use it.
        IDebugService service = IDebugService.Stub.asInterface(
                Robolectric.buildService(DebugService.class).create().get().onBind(new Intent()));
        assertTrue(service.isAlive());
        IDebugFile console = service.getConsole();
        // Cleared first so the counts and indexes below start from zero.
        console.clear();
        List<String> heard = new ArrayList<>();
        service.setConsoleListener(new ILogListener.Stub() {
            @Override public void onItemAdded(int index, String line) { heard.add(index + " " + line); }
            @Override public void onCleared() { heard.add("cleared"); }
            @Override public void onReady() { }
        });
        // Two outputs give two JSON items; the first carries the id Main and the message given
        // here.
        Console.getInstance(Host.app()).output("Main", "script", 3, "hello there");
        Console.getInstance(Host.app()).output("Main", "script", 4, "goodbye");

        assertEquals(2, console.getCount());
        JSONObject first = new JSONObject(console.getItem(0));
        assertEquals("hello there", first.getString("message"));
        assertEquals("Main", first.getString("id"));
        assertTrue(console.lastModified() > 0);
        // filter returns a separate IDebugFile with only the items containing goodbye; it is
        // closed on its own.
        IDebugFile filtered = console.filter("goodbye");
        assertEquals(1, filtered.getCount());
        assertTrue(filtered.getItem(0).contains("goodbye"));
        filtered.close();
        // The listener heard index 0 with the same JSON text that the console stores.
        assertEquals("0 " + console.getItem(0), heard.get(0));
        console.clear();
        assertEquals(0, console.getCount());
        // heard holds the two additions followed by the clear, so the clear is the third entry.
        assertEquals("cleared", heard.get(2));
        assertNotNull(service.getLogcat());
    }

    /** A log without a search of its own, whose read waits for the test while a filter reads it. */
    static class HeldLog extends LogEntries {
        final List<String> items = new ArrayList<>();
        /**
         * reading opens once the filter fetches an item; release lets that fetch return, giving
         * the test a window to change the log.
         */
        final CountDownLatch reading = new CountDownLatch(1), release = new CountDownLatch(1);
        @Override public boolean isReady() { return true; }
        @Override public int getCount() { return items.size(); }
        @Override public void clear() { items.clear(); notifyCleared(); }
        @Override public void close() { }
        @Override public String getItem(int i) {
            String item = items.get(i);
            // Signals the test, then blocks the reading thread until release is counted down; an
            // interrupt ends the wait and the item is still returned.
            reading.countDown();
            try { release.await(); } catch (InterruptedException e) { }
            return item;
        }
        /**
         * Listeners get the new last index, for example 0 for the first item added.
         */
        void add(String item) { items.add(item); notifyItemAdded(items.size() - 1, item); }
    }

    /** A filter over a log without a search of its own takes the log's changes made while it runs. */
    @Test
    public void aFilterKeepsWhatTheLogGetsAndLosesWhileItRuns() throws Exception {
        // Runs twice: once keeping apple, once clearing the log while the filter is stuck inside
        // its read.
        for (boolean clear : new boolean[]{false, true}) {
            HeldLog log = new HeldLog();
            log.add("apple");
            // Filter A is expected to keep apple and avocado but not berry, so matching ignores
            // case.
            FilteredLog filtered = new FilteredLog(log, "A");
            // Waits until the filter's thread is inside getItem holding apple, before changing the
            // log.
            log.reading.await();
            // Clearing now must remove apple from the result even though the filter has already
            // read it.
            if (clear) log.clear();
            log.add("berry");
            log.add("avocado");
            log.release.countDown();
            // Polls at most 500 times with 10 ms sleeps, about five seconds, for the filter to
            // become ready.
            for (int i = 0; i < 500 && !filtered.isReady(); i++) Thread.sleep(10);
            List<String> shown = new ArrayList<>();
            synchronized (filtered) { // the filter's list was handed over under this lock
                for (int i = 0; i < filtered.getCount(); i++) shown.add(filtered.getItem(i));
            }
            // Without clear the result is apple and avocado; with clear only avocado, and berry
            // never matches.
            assertEquals(clear ? List.of("avocado") : List.of("apple", "avocado"), shown);
            filtered.close();
        }
    }

    @Test
    public void theApplicationBootsWithItsIdHandlerAndDebugLink() {
        // Preferences written at application start: an instance id of 32 characters and a positive
        // install date.
        SharedPreferences sp = Host.app().getSharedPreferences("_ab_", 0);
        assertEquals(32, sp.getString("instance", "").length());
        assertTrue(sp.getLong("installDate", 0) > 0);
        // Tests in other sandboxes load their own copy of the class: the handler is known by name.
        assertEquals(TheExceptionHandler.class.getName(), Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
    }
}
