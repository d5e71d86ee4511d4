/*
 * Tests the list and spinner containers of the list.json definition on a started Main under
 * Robolectric. start reads a definition from a test resource, applies optional text replacements,
 * hands it to Host and returns the started activity. view finds a view by its id name. Each test
 * checks the first rows or items, then clicks list_more so an event delivers new data, idles the
 * main looper, and checks the counts and toasts. The other container tests import start and view
 * from this class.
 */
package com.renbetro.phthnh.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norteren.ab.easy.ExecutionStack;
import com.renbetro.phthnh.Host;
import com.renbetro.phthnh.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * replace holds pairs: each search text is followed by its replacement. An odd length runs
     * past the array at replace[i + 1].
     */
    static Main start(String file, String... replace) throws Exception {
        // Every start helper in these tests makes these two calls in this order, before the
        // definition is set.
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        try (InputStream in = ListsTest.class.getResourceAsStream("/containers/" + file)) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // String.replace swaps every occurrence, so each search text must be unique in the
            // resource if only one node is to change.
            for (int i = 0; i < replace.length; i += 2) json = json.replace(replace[i], replace[i + 1]);
            Host.definition(json);
        }
        return Host.startMain().get();
    }

    static <T extends View> T view(Main main, String name) {
        // getIdentifier returns 0 when no id has that name.
        return main.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName()));
    }

    @Test
    public void listShowsItsRowsAndTakesNewDataFromItsEvent() throws Exception {
        Main main = start("list.json");
        ListView list = view(main, "list_rows");
        // The ListView creates no child views until it is measured and laid out, so getChildAt(1)
        // would otherwise be null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 600);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, view(main, "list_empty").getVisibility());
        shadowOf(list).performItemClick(1);
        assertEquals("row b at 1", ShadowToast.getTextOfLatestToast());
        view(main, "list_more").performClick();
        // The new rows reach the adapter only after the work posted to the main looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void listOfNoArrayShowsItsEmptyViewAndSpinnerKeepsItsItemsForNullData() throws Exception {
        // The first pair replaces node 23, a list of "a" and "b", with a plain String under the
        // same id, so the list gets no array. The second pair sets the spinner's new data to null.
        // The third moves the selection from index 2 to 1.
        Main main = start("list.json",
                "{\"_type\":\"ActionList\",\"_id_\":23,\"list_\":[{\"_type\":\"String\",\"_id_\":67,\"value_\":\"a\"},"
                        + "{\"_type\":\"String\",\"_id_\":68,\"value_\":\"b\"}]}", "{\"_type\":\"String\",\"_id_\":23,\"value_\":\"ab\"}",
                "['p','q','r']", "null", "\"value_\":2}", "\"value_\":1}");
        ListView list = view(main, "list_rows");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(main, "list_empty").getVisibility());
        view(main, "list_more").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, view(main, "list_empty").getVisibility());
        // With null data the spinner keeps "a" and "b", so selecting index 1 gives "picked b at
        // 1".
        assertEquals(2, ((Spinner) view(main, "list_spinner")).getAdapter().getCount());
        assertEquals("picked b at 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spinnerShowsItsStringsAndTakesNewDataAndSelection() throws Exception {
        Main main = start("list.json");
        Spinner spinner = view(main, "list_spinner");
        assertEquals(2, spinner.getAdapter().getCount());
        view(main, "list_more").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, spinner.getAdapter().getCount());
        // The event gave the spinner p, q and r, and index 2 is r.
        assertEquals("picked r at 2", ShadowToast.getTextOfLatestToast());
        // Nodes 38 and 63 target list_spinner. Replacing "spinner" with "rows" points them at the
        // ListView list_rows.
        String data = "\"_id_\":38,\"value_\":\"@id/list_spinner", selection = "\"_id_\":63,\"value_\":\"@id/list_spinner";
        for (String[] notASpinner : new String[][]{{data, data.replace("spinner", "rows")},
                {"['p','q','r']", "null", selection, selection.replace("spinner", "rows")}}) {
            View more = view(start("list.json", notASpinner), "list_more");
            Throwable t = assertThrows(Throwable.class, more::performClick);
            // The cast fails the test if the click throws anything other than an
            // ExecutionStack.ExecutionError. Its wrapped throwable carries the message.
            assertEquals("The view is not a Spinner", ((ExecutionStack.ExecutionError) t).getThrowable().getMessage());
        }
    }
}
