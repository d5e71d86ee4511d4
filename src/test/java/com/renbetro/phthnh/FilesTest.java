/*
 * Checks file, asset and content-URI nodes, and the files object that scripts use for zipping,
 * unzipping, background copies and folder observers. Assets are first saved with Assets.save so
 * the definition can read them, and each test then starts a definition through OwnDefinition and
 * checks toasts or files. Background work reports through events, so the scripts' listeners write
 * the event JSON to files, and the test polls for those files with OwnDefinition.await before
 * asserting.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norteren.ab.Assets;
import com.norteren.ab.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J26 / R18: files, assets and content URIs, and the files and assets objects of scripts. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * A file: URI for w.txt in the app's files folder, built by a script expression from the
     * running context. It is formatted into both the write and the read.
     */
    private static final String W = "{\"_type\":\"Expression\",\"text\":\"'file://' + context.getFilesDir() + '/w.txt'\"}";

    /**
     * Saves text as an asset under the given name, so nodes and scripts can read it back by that
     * name.
     */
    static void asset(String name, String text) throws Exception {
        Assets.save(Host.app(), new ByteArrayInputStream(text.getBytes()), name);
    }

    @Test
    public void assetsAreReadCopiedWrittenToAUriAndReadBack() throws Exception {
        asset("files/a.txt", "from the asset");
        asset("files/s.js", "files.write(context.getFilesDir() + '/script.txt', 'ran')");
        // FileProvider keeps each authority's folders for the process; this test has a files folder of its own.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Steps in order: write the asset text to w.txt and read it back; read it through the file
        // provider's _assets_ path and through the assets provider; copy the files assets folder
        // into a new folder named made and, when done, delete w.txt; run a script file from
        // assets; create two temp files, the second in external storage, with its path as the last
        // toast.
        OwnDefinition.start("""
                [{"_type":"content.Write","uri":%s,
                  "data":{"_type":"files.ReadAsset","name":"files/a.txt","asText":true}},
                 {"_type":"content.Read","uri":%s,"asText":true,
                  "onSuccess":{"_type":"ShowToast","message":{"_type":"localVariable.Get","name":"text"}}},
                 {"_type":"content.Read","uri":"content://com.renbetro.phthnh.fileprovider/files/_assets_/files/a.txt","asText":true,
                  "onSuccess":{"_type":"ShowToast","message":{"_type":"Expression","text":"'shared file: ' + text"}}},
                 {"_type":"content.Read","uri":"content://com.renbetro.phthnh.assets/files/a.txt","asText":true,
                  "onSuccess":{"_type":"ShowToast","message":{"_type":"Expression","text":"'shared asset: ' + text"}}},
                 {"_type":"files.CopyAsset","from":"files",
                  "to":{"_type":"files.MakeDir","file":{"_type":"files.File","parent":{"_type":"files.FilesDir"},"name":"made"}},
                  "onDone":{"_type":"files.DeleteFile","file":{"_type":"Expression","text":"context.getFilesDir() + '/w.txt'"}}},
                 {"_type":"ScriptFile","file":{"_type":"AssetFile","path_":"files/s.js"}},
                 {"_type":"files.CreateTempFile","directory":{"_type":"files.FilesDir"}},
                 {"_type":"ShowToast","message":{"_type":"Expression","text":"'temp ' + _result_.getName().substring(0, 3) + ' ' + _result_.exists()"}},
                 {"_type":"ShowToast","message":{"_type":"files.CreateTempFile","prefix":"files_","directory":{"_type":"files.ExternalFilesDir"}}}]
                """.formatted(W, W));
        // The OwnDefinition.toasts() text is the failure message, so a failing check reports what
        // was shown.
        assertTrue(OwnDefinition.toasts(), ShadowToast.showedToast("from the asset"));
        assertTrue(OwnDefinition.toasts(), ShadowToast.showedToast("shared file: from the asset") && ShadowToast.showedToast("shared asset: from the asset"));
        // With no prefix given, the temp file's name begins with tmp, and the file exists right
        // after it is created.
        assertTrue(OwnDefinition.toasts(), ShadowToast.showedToast("temp tmp true"));
        // The last toast is the second temp file's path, which must lie directly in the external
        // files folder.
        File temp = new File(ShadowToast.getTextOfLatestToast());
        assertTrue(temp.exists());
        assertEquals(Host.app().getExternalFilesDir(null), temp.getParentFile());
        assertEquals("ran", IOUtils.readFileToString(Host.app().getFilesDir() + "/script.txt"));
        File copy = new File(Host.app().getFilesDir(), "made/a.txt");
        File w = new File(Host.app().getFilesDir(), "w.txt");
        // The delete runs from the copy's onDone, which may finish later, so the test waits until
        // w.txt is gone.
        OwnDefinition.await(() -> !w.exists());
        assertEquals("from the asset", IOUtils.readFileToString(copy.getPath()));
        assertFalse(w.exists());
    }

    @Test
    public void scriptsZipAndUnzipAndGetTheResultsAsEvents() throws Exception {
        asset("files/b.txt", "zipped");
        // The script is one JSON string, so its newlines are turned into spaces before parsing,
        // and each statement ends in a semicolon so that joining the lines keeps it valid. The
        // chain is: zip src; on zipFinished, unzip the zip named in the event JSON into out; on
        // unzipFinished, save that JSON. The background copy saves its own event JSON.
        OwnDefinition.start("""
                [{"_type":"InlineScript","code":"
                  var d = context.getFilesDir() + '/z';
                  files.mkdirs(d + '/src/sub');
                  files.write(d + '/src/sub/a.txt', files.readAsset('files/b.txt'));
                  events.addListener('zipFinished', function (j) { files.unzip(JSON.parse(j).zip, d + '/out'); });
                  events.addListener('unzipFinished', function (j) { files.write(d + '/done.json', j); });
                  events.addListener('CopyInBackgroundFinished', function (j) { files.write(d + '/copied.json', j); });
                  files.zip(d + '/src', d + '/z.zip');
                  files.copyInBackground(JSON.stringify([{src: d + '/src/sub/a.txt', dst: d + '/copy/a.txt'}]));"}]
                """.replace("\n", " "));
        File done = new File(Host.app().getFilesDir(), "z/done.json");
        File copied = new File(Host.app().getFilesDir(), "z/copied.json");
        OwnDefinition.await(() -> done.exists() && copied.exists());
        // The copy list has one entry, and the zip holds one file, so both events report a count
        // of 1.
        assertEquals(1, new JSONObject(IOUtils.readFileToString(copied.getPath())).getInt("count"));
        assertEquals("zipped", IOUtils.readFileToString(Host.app().getFilesDir() + "/z/copy/a.txt"));
        assertEquals(1, new JSONObject(IOUtils.readFileToString(done.getPath())).getInt("count"));
        // Zip entries are relative to src, so the unzipped file appears under out/sub.
        assertEquals("zipped", IOUtils.readFileToString(Host.app().getFilesDir() + "/z/out/sub/a.txt"));
    }

    @Test
    public void unzipMakesFolderEntriesSkipsEntriesOutsideUnzipOneTellsAMissingEntryObserversTellChanges() throws Exception {
        File zip = new File(Host.app().getFilesDir(), "files.zip");
        // Writes a zip with a folder entry, a file inside that folder, and an entry whose name
        // climbs out of the target folder. Each file entry's content is its own name.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"d/", "d/x.txt", "../evil.txt"}) {
                zos.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) zos.write(name.getBytes());
                zos.closeEntry();
            }
        }
        // Unzips into out, asks unzipOne for an entry the zip lacks, and starts an observer named
        // w on the watched folder. The observer's listener records the first event and stops the
        // observer.
        OwnDefinition.start("""
                [{"_type":"InlineScript","code":"
                  var d = context.getFilesDir();
                  events.addListener('unzipFinished', function (j) { files.write(d + '/unzip.json', j); });
                  events.addListener('one', function (j) { files.write(d + '/one.json', j); });
                  files.unzip(d + '/files.zip', d + '/out');
                  files.unzipOne(d + '/files.zip', 'none.txt', d + '/none.txt', 'one');
                  files.mkdirs(d + '/watched');
                  events.addListener('FileObserver.w', function (j) { files.write(d + '/seen.json', j); files.stopObserver('w'); });
                  files.startObserver(d + '/watched', 256, 'w');"}]""".replace("\n", " "));
        File dir = Host.app().getFilesDir();
        // Creating a file in the watched folder after the definition has started is what fires the
        // observer's event.
        new File(dir, "watched/new.txt").createNewFile();
        OwnDefinition.await(() -> new File(dir, "unzip.json").exists() && new File(dir, "one.json").exists()
                && new File(dir, "seen.json").exists());
        assertEquals("new.txt", new JSONObject(IOUtils.readFileToString(dir + "/seen.json")).getString("eventPath"));
        JSONObject unzip = new JSONObject(IOUtils.readFileToString(dir + "/unzip.json"));
        assertFalse(unzip.has("error"));
        // The count of 2 covers the folder entry and its file. The climbing entry is not counted,
        // and the evil.txt check shows it was not written outside.
        assertEquals(2, unzip.getInt("count"));
        assertEquals("d/x.txt", IOUtils.readFileToString(dir + "/out/d/x.txt"));
        assertFalse(new File(dir, "evil.txt").exists());
        // The missing entry is reported through the event named 'one', with notFound set to true.
        assertTrue(new JSONObject(IOUtils.readFileToString(dir + "/one.json")).getBoolean("notFound"));
    }

    @Test
    public void failuresGoToOnErrorAndOnDoneStillRuns() throws Exception {
        // Four failing cases: a missing asset reaches onError with its name; a content.Read with
        // no uri fails and still runs onDone; writing a number is refused by its type; deleting a
        // missing file returns false, which becomes the last toast.
        OwnDefinition.start("""
                [{"_type":"files.ReadAsset","name":"files/none.txt",
                  "onError":{"_type":"ShowToast","message":{"_type":"Expression","text":"'no ' + name"}}},
                 {"_type":"content.Read",
                  "onError":{"_type":"ShowToast","message":{"_type":"Expression","text":"error.getMessage()"}},
                  "onDone":{"_type":"ShowToast","message":"read done"}},
                 {"_type":"content.Write","uri":%s,"data":5,
                  "onError":{"_type":"ShowToast","message":{"_type":"Expression","text":"error.getMessage()"}}},
                 {"_type":"ShowToast","message":{"_type":"files.DeleteFile","file":"/files/none"}}]""".formatted(W));
        assertTrue(ShadowToast.showedToast("no files/none.txt"));
        assertTrue(ShadowToast.showedToast("The URI is null"));
        assertTrue(ShadowToast.showedToast("read done"));
        assertTrue(ShadowToast.showedToast("Wrong data type: java.lang.Integer"));
        assertEquals("false", ShadowToast.getTextOfLatestToast());
    }
}
