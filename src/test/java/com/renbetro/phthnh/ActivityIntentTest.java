/*
 * Robolectric tests that run definitions built with ComponentApps through the Main activity. They
 * check the intents Main starts for a result, and how returned results and errors reach the
 * onResult and onError handlers as toasts. They also check what SetResult leaves as the activity's
 * result. Each test builds the definition, starts Main and reads the started intents through its
 * ShadowActivity. It then feeds results back with receiveResult and idles the main looper, so the
 * queued handlers have shown their toasts before the asserts.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J22: intents, starting activities and their results. */
@RunWith(RobolectricTestRunner.class)
public class ActivityIntentTest {

    @Test
    public void startForResultRunsOnResultWithTheReturnedIntent() throws Exception {
        // One activity.Start with every intent field set; its onResult toast reads the answer
        // extra from the intent that comes back.
        ComponentApps.app(ComponentApps.main("""
                {"_type":"activity.Start","intent":{"_type":"Intent","action":"VIEW","category":".CAT",
                  "data":"https://example.invalid/x","type":"text/plain","className":"Main",
                  "flags":{"_type":"intent.Flags","FLAG_ACTIVITY_SINGLE_TOP":true},
                  "extras":{"_type":"intent.Extras","fields":{"_type":"List","list_":[
                    {"_type":"KeyValue","key":"n","value":7}]}}},
                 "onResult":""" + ComponentApps.toast("'got ' + intent.getStringExtra('answer')") + "}"));
        Main main = Host.startMain().get();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Intent i = started.intent;
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // A category or action starting with a dot is prefixed with the app package, and className
        // Main resolves to the Main class in that package.
        assertEquals("com.renbetro.phthnh.CAT", i.getCategories().iterator().next());
        assertEquals("https://example.invalid/x", i.getDataString());
        assertEquals("text/plain", i.getType());
        assertEquals("com.renbetro.phthnh.Main", i.getComponent().getClassName());
        // Only FLAG_ACTIVITY_SINGLE_TOP is set to true, so the flags equal that single bit.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags());
        // The extra value 7 is stored as an int, so getIntExtra returns it rather than the default
        // 0.
        assertEquals(7, i.getIntExtra("n", 0));
        shadowOf(main).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("answer", "42"));
        // The result handler runs through the main looper, so the toast only exists after idling
        // it.
        ShadowLooper.idleMainLooper();
        assertEquals("got 42", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownStartsPickTakeResultExtraAndTheirErrors() throws Exception {
        // Eight steps: starts of the own activity, an image pick and a photo capture, a Start with
        // a plain string as intent, a Start of an OwnActivity intent, a toast of the launching
        // intent's who extra, a SetResult without a result code inside a Try, and a SetResult with
        // OK.
        ComponentApps.app(ComponentApps.main(
                "{'_type':'activity.StartOwn','activity':'Main'}",
                "{'_type':'activity.PickImage','onResult':" + ComponentApps.toast("'picked ' + data") + "}",
                "{'_type':'activity.TakePhoto','file':{'_type':'Expression','text':'context.getFilesDir() + \\'/p.jpg\\''},"
                        + "'fileProvider':'fileprovider','onResult':" + ComponentApps.toast("'photo ' + intent") + "}",
                "{'_type':'activity.Start','intent':'no intent','onError':" + ComponentApps.toast("'error ' + error.getMessage()") + "}",
                "{'_type':'activity.Start','intent':{'_type':'intent.OwnActivity','activity':'Main'},'onResult':" + ComponentApps.toast("'result'") + "}",
                "{'_type':'ShowToast','message':{'_type':'intent.Extra','name':'who'}}",
                "{'_type':'Try','body':{'_type':'activity.SetResult'},'onError':" + ComponentApps.toast("error.getMessage()") + "}",
                "{'_type':'activity.SetResult','resultCode':{'_type':'activity.result.OK'},"
                        + "'intent':{'_type':'Intent','action':'.DONE'}}"));
        // Main is launched with a who extra so the intent.Extra step has something to read.
        Main main = Robolectric.buildActivity(Main.class, new Intent(Host.app(), Main.class).putExtra("who", "you")).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity act = shadowOf(main);
        // The asserts expect this order of started intents: the own activity, then the photo, then
        // the pick, then the OwnActivity start.
        Intent own = act.getNextStartedActivityForResult().intent;
        assertEquals("com.renbetro.phthnh.Main", own.getComponent().getClassName());
        Intent photo = act.getNextStartedActivityForResult().intent;
        // The photo file under the files directory is exposed through the fileprovider authority,
        // so EXTRA_OUTPUT holds a content URI, not a file path.
        assertEquals("content://com.renbetro.phthnh.fileprovider/files/p.jpg",
                photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        Intent pick = act.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals("com.renbetro.phthnh.Main", act.getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A plain string is rejected as an intent value and the message reaches onError, prefixed
        // with "error ".
        assertTrue(ShadowToast.showedToast("error Invalid intent value: no intent"));
        act.receiveResult(own, Activity.RESULT_CANCELED, null);
        act.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // RESULT_OK with a null intent still runs onResult, which concatenates intent as null.
        act.receiveResult(photo, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("picked content://media/1"));
        assertTrue(ShadowToast.showedToast("photo null"));
        // The OwnActivity start never received a result, so its onResult toast must not appear.
        assertFalse(ShadowToast.showedToast("result"));
        assertTrue(ShadowToast.showedToast("you"));
        // SetResult without a resultCode fails inside the Try; the expected toast is
        // ComponentApps.ERR followed by the message.
        assertTrue(ShadowToast.showedToast(ComponentApps.ERR + "The result code is not an integer"));
        // The later SetResult sets OK, and its dotted action .DONE is expanded with the package.
        assertEquals(Activity.RESULT_OK, act.getResultCode());
        assertEquals("com.renbetro.phthnh.DONE", act.getResultIntent().getAction());
    }
}
