/*
 * Checks that the share actions and files.GetUri produce content URIs built from the package name
 * and the provider's name, and that a shared asset can be read back through the ContentResolver.
 * Each share starts a chooser wrapping an ACTION_SEND intent. sharedStream unwraps one such
 * chooser from the activity's started-activity queue.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J25: sharing files and assets through content providers, and files.GetUri. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Expression node evaluated at run time to s.txt in the app's files directory. The Java text
     * \\' becomes \' and escapes the quotes inside the single-quoted JSON string.
     */
    private static final String FILE = "{'_type':'Expression','text':'context.getFilesDir() + \\'/s.txt\\''}";

    /**
     * Takes the next started activity, asserts it is a chooser around ACTION_SEND, and returns
     * that intent's EXTRA_STREAM URI. Each call uses up one chooser.
     */
    private static Uri sharedStream(ShadowActivity act) {
        Intent chooser = act.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void aFileAndAnAssetAreSharedAsContentOtherAppsCanRead() throws Exception {
        ComponentApps.app(ComponentApps.main("{'_type':'ShareFile','file':" + FILE + ",'fileProvider':'fileprovider'}",
                "{'_type':'ShareAsset','provider':'assets','file':'_system_/app.easy'}"));
        Main main = Host.startMain().get();
        ShadowActivity act = shadowOf(main);
        // The first chooser taken is ShareAsset's and the second is ShareFile's, which is the
        // reverse of the order the actions ran.
        Uri asset = sharedStream(act);
        // The authority is the package plus '.' plus the provider name, and the file's place under
        // the files directory shows up as /files/s.txt.
        assertEquals("content://com.renbetro.phthnh.fileprovider/files/s.txt", sharedStream(act).toString());
        assertEquals("content://com.renbetro.phthnh.assets/_system_/app.easy", asset.toString());
        // read, not closed: closing a descriptor needs java.io opened to Robolectric
        String text = new String(main.getContentResolver().openInputStream(asset).readAllBytes(), "UTF-8");
        // The shared asset holds the app's definition, so it contains the ShareAsset node's own
        // type name.
        assertTrue(text.contains("\"ShareAsset\""));
    }

    @Test
    public void getUriFindsTheProviderAndScriptsShareThroughIt() throws Exception {
        // Calls GetUri with a plain provider name, then with a leading-dot name and a displayName,
        // then with a name no FileProvider node declares. Finally an inline script shares the file
        // with a null provider.
        ComponentApps.app(ComponentApps.main(
                        "{'_type':'Sequence','list_':[{'_type':'files.GetUri','file':" + FILE + ",'fileProvider':'fileprovider'},"
                                + ComponentApps.toast("'uri ' + _result_") + "]}",
                        "{'_type':'Sequence','list_':[{'_type':'files.GetUri','file':" + FILE + ",'fileProvider':'.fileprovider','displayName':'n.txt'},"
                                + ComponentApps.toast("'named ' + _result_") + "]}",
                        "{'_type':'Try','body':{'_type':'files.GetUri','file':" + FILE + ",'fileProvider':'shared'},'onError':"
                                + ComponentApps.toast("error.getMessage()") + "}",
                        "{'_type':'InlineScript','code':'files.share(context.getFilesDir() + \\'/s.txt\\', null)'}"),
                "{'_type':'FileProvider','name':'fileprovider'}");
        Main main = Host.startMain().get();
        assertTrue(ShadowToast.showedToast("uri content://com.renbetro.phthnh.fileprovider/files/s.txt"));
        // A leading '.' gives the same authority as the plain name, and displayName is appended as
        // a query parameter.
        assertTrue(ShadowToast.showedToast("named content://com.renbetro.phthnh.fileprovider/files/s.txt?displayName=n.txt"));
        assertTrue(ShadowToast.showedToast(ComponentApps.ERR + "No file provider with name: shared"));
        // With a null provider, the script's share uses an authority of the bare package name.
        assertEquals("content://com.renbetro.phthnh/files/s.txt", sharedStream(shadowOf(main)).toString());
    }
}
