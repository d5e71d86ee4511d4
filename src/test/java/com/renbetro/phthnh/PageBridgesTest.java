/*
 * Calls the page APIs for files, network, downloads, location, sensors, reflection and pagers
 * directly from Java, as a page would. api starts Main lazily on the first lookup and reuses it
 * for the rest of the test. JUnit makes a new instance for each test, so every test starts its own
 * Main. Results that reach the page later are awaited with pageGot, which polls the last
 * JavaScript the WebView evaluated. fromPage runs a call on a worker thread while the main looper
 * keeps running, so any work the call posts to the main looper runs while it waits.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.norteren.ab.AdvancedWebView;
import com.norteren.ab.JSDownload;
import com.norteren.ab.JSFiles;
import com.norteren.ab.JSLocation;
import com.norteren.ab.JSNetwork;
import com.norteren.ab.JSReflect;
import com.norteren.ab.JSSensors;
import com.norteren.support4.JSFileProvider;
import com.norteren.support4.JSViewPager;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** The page APIs of files, network, devices, reflection and pagers, called as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgesTest {

    /**
     * Null until the first api call in a test.
     */
    private Main main;
    private ShadowWebView sw;

    private <T> T api(String name) throws Exception {
        if (main == null) {
            main = WebViewTest.start("web.json");
            sw = shadowOf((WebView) WebViewTest.view(main, "web_page"));
        }
        // The cast is unchecked: a wrong T fails with ClassCastException where the caller assigns
        // the result, and an unregistered name gives null.
        return (T) sw.getJavascriptInterface(name);
    }

    /** Idles the main looper until the page has been sent JS that contains all the parts. */
    private String pageGot(String... parts) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 seconds, and then the test fails showing the last
        // JavaScript. Only the last evaluated script is checked, so all the parts must be in one
        // call. A match that a later call replaced is missed.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            String js = sw.getLastEvaluatedJavascript();
            // Null means nothing has been evaluated yet. The && stops contains from being called
            // on null.
            boolean all = js != null;
            for (String p : parts) all = all && js.contains(p);
            if (all) return js;
            Thread.sleep(10);
        }
        throw new AssertionError("page got " + sw.getLastEvaluatedJavascript());
    }

    /** Calls a page API on another thread, as the page's JavaBridge thread does, while the main looper runs. */
    private <T> T fromPage(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Polls every 5 ms. task.get then rethrows a failure of the call, wrapped in
        // ExecutionException.
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return task.get();
    }

    @Test
    public void thePageWritesZipsAndSharesFiles() throws Exception {
        JSFiles files = api("_JSFiles_");
        JSFileProvider provider = api("_JSFileProvider_");
        String dir = files.getFilesDir() + "/bridge";
        assertTrue(files.mkdirs(dir));
        assertTrue(files.write(dir + "/a.txt", "one ") && files.append(dir + "/a.txt", "two"));
        assertEquals("one two", files.read(dir + "/a.txt"));
        // The copy goes into sub, which does not exist yet; the list below shows it was made.
        assertTrue(files.copy(dir + "/a.txt", dir + "/sub/b.txt"));
        // list answers with a JSON array of the entry names.
        assertEquals("[\"b.txt\"]", files.list(dir + "/sub"));
        assertFalse(files.copy(dir + "/none.txt", dir + "/c.txt")); // the mistake: the error is kept
        // The message kept by getLastError names the missing source file.
        assertTrue(files.getLastError(), files.getLastError().contains("none.txt"));

        // zip runs in the background. Its end reaches the page as zipFinished.
        files.zip(dir, files.getFilesDir() + "/bridge.zip");
        pageGot("'zipFinished'");
        files.unzip(files.getFilesDir() + "/bridge.zip", files.getFilesDir() + "/bridge_out");
        // bridge holds a.txt and sub/b.txt, so the archive unpacks two entries.
        pageGot("'unzipFinished'", "\"count\":2");
        // The unpacked copy keeps the sub folder path inside the archive.
        assertEquals("one two", files.read(files.getFilesDir() + "/bridge_out/sub/b.txt"));

        // The authority is the package name, and the path is files/ followed by the path under the
        // files directory. The second form adds the given suffix to the authority.
        assertEquals("content://com.renbetro.phthnh/files/bridge/a.txt", provider.getContentUri(dir + "/a.txt"));
        assertEquals("content://com.renbetro.phthnh.fileprovider/files/bridge/a.txt",
                provider.getContentUriFromProvider(dir + "/a.txt", "fileprovider"));
        // With a null type the share uses text/plain. The activity started is a chooser that
        // carries the send intent in EXTRA_INTENT.
        files.share(dir + "/a.txt", null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(provider.getContentUri(dir + "/a.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void thePageUploadsAndDownloads() throws Exception {
        // uploadFile speaks HTTPS: a loopback server with a key made for this run, which the
        // connection trusts while the test runs.
        File keys = new File(Host.app().getCacheDir(), "t10b.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t10b",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "t10bpass").start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "t10bpass".toCharArray());
        }
        // The same store serves as the server's key material and as the client's trust anchors, so
        // the self-signed certificate is accepted.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "t10bpass".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 takes a free port, which is read back from getAddress for the URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The default factory is saved, to be restored in finally, so tests that run later in this
        // JVM do not keep the test's trust.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        final String[] got = new String[2];
        server.createContext("/up", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // Method, body and X-Page header, joined by spaces. The first upload gives "POST
            // report t10b".
            got[0] = exchange.getRequestMethod() + " " + body + " " + exchange.getRequestHeaders().getFirst("X-Page");
            // a query asks for an answer longer than one read
            byte[] answer = ("stored" + (exchange.getRequestURI().getQuery() == null ? ""
                    : "x".repeat(40000) + "end")).getBytes();
            // The length is known in advance, so the response is sent with a fixed length: 6
            // bytes, or 6 + 40000 + 3 = 40009 with a query.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/up";
            JSNetwork network = api("_JSNetwork_");
            JSFiles files = api("_JSFiles_");
            files.write(files.getFilesDir() + "/up.txt", "report");
            network.uploadFile(files.getFilesDir() + "/up.txt", url, "{\"headers\":{\"X-Page\":\"t10b\"}}");
            // The server's answer reaches the page in the done event's response field.
            pageGot("'uploadFile.done'", "\"response\":\"stored\"");
            assertEquals("POST report t10b", got[0]);
            network.uploadFile(files.getFilesDir() + "/up.txt", url + "?long", "{}");
            // Both the start and the "xend" tail are required, so the whole 40009-byte answer must
            // arrive, not only its first read.
            pageGot("'uploadFile.done'", "\"response\":\"storedxxx", "xend\"");
            network.uploadFile(files.getFilesDir() + "/none.txt", url, "{}"); // the mistake: no such file
            // A missing file is reported to the page as uploadFile.error naming the file, not
            // thrown.
            pageGot("'uploadFile.error'", "none.txt");

            JSDownload download = api("_JSDownload_");
            // startDownload answers with the DownloadManager id, which finds the queued request in
            // the shadow.
            long id = download.startDownload(new JSONObject().put("url", url).put("title", "Report")
                    .put("path", "report.txt").toString());
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager)
                    main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
            assertEquals(url, request.getUri().toString());
            assertEquals("Report", request.getTitle().toString());
            assertTrue(request.getDestination().toString().endsWith("/report.txt"));
            assertEquals(0, download.startDownload("{\"url\":\"" + url + "\"}")); // no path
        } finally {
            // Runs even when an assertion fails, so the server stops and the default factory comes
            // back.
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
    }

    @Test
    public void thePageFollowsLocationAndSensors() throws Exception {
        JSLocation location = api("_JSLocation_");
        // Success is answered with an empty JSON object.
        assertEquals("{}", location.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.5);
        here.setLongitude(2.25);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix goes to the registered listener, which forwards it to the page as
        // locationChanged.
        shadowOf(lm).simulateLocation(here);
        pageGot("'locationChanged'", "\"latitude\":48.5", "\"longitude\":2.25");

        JSSensors sensors = api("_JSSensors_");
        SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(sensors.enableSensor(Sensor.TYPE_ACCELEROMETER)); // no such sensor on this device
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        // With the shadow sensor added, enableSensor finds it and answers true.
        assertTrue(sensors.enableSensor(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1.5f, 0, 9.75f}).build());
        // The values reach the page as a JSON array, where 0f is written as 0.
        pageGot("'onSensorChanged'", "[1.5,0,9.75]");
        sensors.disableSensor(Sensor.TYPE_ACCELEROMETER);
        // The JSSensors object is itself the listener, so this shows disableSensor unregistered
        // it.
        assertFalse(shadowOf(sm).hasListener(sensors));
    }

    @Test
    public void thePageReflectsAndDrivesAPager() throws Exception {
        final JSReflect reflect = api("_JSReflect_");
        // newInstance answers with JSON whose id names the new object in later invoke calls. Here
        // the constructor gets "ab".
        String sb = new JSONObject(reflect.newInstance("java.lang.StringBuilder", "[{\"value\":\"ab\"}]")).getString("id");
        // The explicit type picks append(String), making "abc".
        fromPage(() -> reflect.invoke(sb, "append", "[{\"value\":\"c\",\"type\":\"java.lang.String\"}]"));
        assertEquals("{\"value\":\"abc\"}", fromPage(() -> reflect.invoke(sb, "toString", "[]")));
        // values without a type: no float parameter takes a string or boolean, and null is an argument too
        fromPage(() -> reflect.invoke(sb, "insert", "[{\"value\":0},{\"value\":\"x\"}]"));
        fromPage(() -> reflect.invoke(sb, "insert", "[{\"value\":0},{\"value\":true}]"));
        // insert(0, "x") gives "xabc", then insert(0, true) gives "truexabc".
        assertEquals("{\"value\":\"truexabc\"}", fromPage(() -> reflect.invoke(sb, "toString", "[]")));
        String ref = new JSONObject(reflect.newInstance("java.util.concurrent.atomic.AtomicReference",
                "[{\"value\":null}]")).getString("id");
        // A null constructor argument is passed through, and a null result comes back as
        // "value":null.
        assertEquals("{\"value\":null}", fromPage(() -> reflect.invoke(ref, "get", "[]")));
        // "activity" is an id that names the activity without a newInstance call.
        assertEquals("{\"value\":\"com.renbetro.phthnh\"}", fromPage(() -> reflect.invoke("activity", "getPackageName", "[]")));
        // An unknown class is reported in the answer, not thrown.
        assertTrue(reflect.newInstance("t10b.None", "[]").contains("Class not found"));

        ViewPager pager = new ViewPager(main);
        // The pager's id is resolved from the name bridge_pager, which is how setData finds it
        // below. If no such resource exists, getIdentifier gives 0.
        pager.setId(main.getResources().getIdentifier("bridge_pager", "id", main.getPackageName()));
        main.addContentView(pager, new ViewGroup.LayoutParams(400, 400));
        JSViewPager pagers = api("_JSViewPager_");
        // An item is either a URL string or an object with url and title, and the title becomes
        // that page's title.
        pagers.setData("bridge_pager", "[\"file:///android_asset/a.html\",{\"url\":\"file:///android_asset/b.html\",\"title\":\"B\"}]");
        ShadowLooper.idleMainLooper();
        assertEquals("B", pager.getAdapter().getPageTitle(1));
        pagers.setCurrentItem("bridge_pager", 1, false);
        // Selecting a page tells the page through ViewPager.OnPageSelected with its position.
        pageGot("'ViewPager.OnPageSelected'", "\"position\":1");
        assertEquals("file:///android_asset/b.html", ((AdvancedWebView) pager.findViewById(1001)).getStartURL());
        // New data replaces the pages, so the same view now starts at d.html.
        pagers.setData("bridge_pager", "[\"file:///android_asset/c.html\",\"file:///android_asset/d.html\"]");
        ShadowLooper.idleMainLooper();
        assertEquals("file:///android_asset/d.html", ((AdvancedWebView) pager.findViewById(1001)).getStartURL());
        pagers.setCurrentItem("bridge_none", 0, false);
        ShadowLooper.idleMainLooper();
        // An unknown name is kept as an error message, not thrown. After the call with true, the
        // call with false returns null.
        assertEquals("Identifier 'bridge_none' not found", pagers.getErrMsg(true));
        assertNull(pagers.getErrMsg(false));
    }
}
