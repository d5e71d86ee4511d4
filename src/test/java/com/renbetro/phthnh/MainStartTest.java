/*
 * Starts Main through Host and checks both outcomes of the install check. With
 * installedByAppBuilder, Main shows the ContentFragment text inside its container, and it still
 * does when the app definition's first activity entry lacks its features. Without it, the start is
 * refused.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.norteren.ab.IOUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Test
    public void mainShowsTheFragmentInItsContainer() throws Exception {
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        Main main = Host.startMain().get();
        assertFalse(main.isFinishing());
        TextView text = main.findViewById(main.getResources().getIdentifier("_gen107", "id", main.getPackageName()));
        assertEquals("Hello from ContentFragment", text.getText().toString());
        // The text's grandparent is the container, so the fragment's own view sits between them.
        assertTrue(main.findViewById(R.id.container) == text.getParent().getParent());
        assertEquals("Main", main.getEasy().easyActivity.getName());

        // an activity declared without features starts the same
        JSONObject app = new JSONObject(IOUtils.readInputStreamToString(main.getAssets().open("_system_/app.easy")));
        // Removes features from the first activity entry of the app definition read from assets,
        // and hands the changed definition to Host for the next start.
        app.getJSONObject("features").getJSONArray("list_").getJSONObject(0).remove("features");
        Host.definition(app.toString());
        main = Host.startMain().get();
        text = main.findViewById(main.getResources().getIdentifier("_gen107", "id", main.getPackageName()));
        assertEquals("Hello from ContentFragment", text.getText().toString());
    }

    @Test
    public void aStartNotMadeByAppBuilderIsRefused() throws Exception {
        Host.forgetInstallCheck();
        Main main = Host.startMain().get();
        // A refused start shows this toast, finishes Main and disables the whole application.
        assertEquals("Not installed by App Builder", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                main.getPackageManager().getApplicationEnabledSetting(main.getPackageName()));
    }
}
