/*
 * Runs app definitions through OwnDefinition against an HttpServer on the loopback address, and
 * checks the HTTP request node, the network state branch and feedback posting. The server records
 * each request as method, header and body in got and echoes the same line back as the response. A
 * 404 comes only for /missing. Tests wait for the asynchronous results by polling toasts or got.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norteren.ab.IOUtils;
import com.norteren.app.Feedback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J29: HTTP requests, the network state and feedback, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    /** What the server got: method, header X-Custom-Header or app-package/app-version, body. */
    private final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * Base address with the port the operating system chose; serve() assigns it again on every
     * call.
     */
    private String url;

    @Before
    public void serve() throws Exception {
        // Port 0 asks for a free port; a backlog of 0 lets the system pick the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = IOUtils.readInputStreamToString(ex.getRequestBody());
            // Requests to /fb report their app-package and app-version headers, and all others
            // report X-Custom-Header. A header that is absent is written as "null" by the string
            // concatenation.
            String h = ex.getRequestURI().getPath().equals("/fb")
                    ? ex.getRequestHeaders().getFirst("app-package") + "/" + ex.getRequestHeaders().getFirst("app-version")
                    : ex.getRequestHeaders().getFirst("X-Custom-Header");
            got.add(ex.getRequestMethod() + " " + h + " " + body);
            byte[] out = (ex.getRequestMethod() + " " + h + " " + body).getBytes();
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            // The response body is the recorded line, so a node's response text equals what the
            // server logged.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        // Clears the feedback address so it does not carry over into the next test.
        System.clearProperty(Feedback.ADDR_PROPERTY);
    }

    @Test
    public void httpRequestSendsMethodHeadersAndBodyAndShowsTheResponse() throws Exception {
        OwnDefinition.start("""
                [{"_type":"network.HttpRequest","url":"%s/echo","timeout":3,"data":"the body",
                  "method":{"_type":"network.RequestMethod","value_":"PUT"},
                  "headers":{"_type":"List","list_":[{"_type":"KeyValue","key":"X-Custom-Header","value":"h"}]},
                  "onSuccess":{"_type":"ShowToast","message":{"_type":"Expression","text":"responseCode + ' ' + text"}}}]
                """.formatted(url));
        // The request completes off the main thread, so the test waits for its toast before
        // asserting. Expected: response code 200, then "PUT h the body".
        OwnDefinition.await(() -> OwnDefinition.toasts().contains("PUT"));
        assertEquals("200 PUT h the body", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorCodeOrNoServerGoesToOnFailure() throws Exception {
        // Stops the first server and starts a new one with serve(), which also replaces url. The
        // old port is left with no listener, so the second request gets no response.
        server.stop(0);
        HttpServer refused = server;
        serve();
        String gone = "http://127.0.0.1:" + refused.getAddress().getPort();
        OwnDefinition.start("""
                [{"_type":"network.HttpRequest","url":"%s/missing",
                  "onFailure":{"_type":"ShowToast","message":{"_type":"Expression","text":"responseCode + ' ' + text"}}},
                 {"_type":"network.HttpRequest","url":"%s/",
                  "onFailure":{"_type":"ShowToast","message":{"_type":"Expression","text":"'failed: ' + (errorMessage != null)"}}},
                 %s]
                """.formatted(url, gone, OwnDefinition.refused("{\"_type\":\"network.HttpRequest\",\"url\":\"no url\"}")));
        // The malformed URL makes the third node be refused up front, so its message is checked at
        // once, without waiting.
        assertTrue(OwnDefinition.toasts(), ShadowToast.showedToast("refused: Malformed URL: no url"));
        OwnDefinition.await(() -> OwnDefinition.toasts().contains("failed") && OwnDefinition.toasts().contains("404"));
        // The default method is GET, with no custom header ("null") and an empty body, which
        // leaves a trailing space.
        assertTrue(ShadowToast.showedToast("404 GET null "));
        assertTrue(ShadowToast.showedToast("failed: true"));
    }

    @Test
    public void checkStateRunsTheBranchOfTheNetwork() throws Exception {
        OwnDefinition.start("""
                [{"_type":"network.CheckState","ifConnected":{"_type":"ShowToast","message":"connected"},
                  "ifNotConnected":{"_type":"ShowToast","message":"offline"}}]""");
        assertEquals("connected", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the default network inactive and removing the active network info switches
        // CheckState to its ifNotConnected branch.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        OwnDefinition.start("""
                [{"_type":"network.CheckState","ifConnected":{"_type":"ShowToast","message":"connected"},
                  "ifNotConnected":{"_type":"ShowToast","message":"offline"}}]""");
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNodeAndScriptPostJsonToTheFeedbackAddress() throws Exception {
        System.setProperty(Feedback.ADDR_PROPERTY, url + "/fb");
        // Two messages are 299,999 characters long, because joining 300,000 empty elements gives
        // that many separators; the other two are small objects. Only two posts are expected, and
        // the pause below checks that no third post arrives late.
        OwnDefinition.start("""
                [{"_type":"Feedback","message":{"_type":"Expression","text":"new Array(300000).join('x')"}},
                 {"_type":"InlineScript","code":"easy.feedback(new Array(300000).join('y'))"},
                 {"_type":"Feedback","message":{"_type":"Expression","text":"({rating: 5})"}},
                 {"_type":"InlineScript","code":"easy.feedback({rating: 4})"}]""");
        OwnDefinition.await(() -> got.size() == 2);
        Thread.sleep(200);
        assertEquals(2, got.size());
        for (String g : got) {
            // Each body is form-encoded under _message_, so it is URL-decoded before the JSON is
            // looked for.
            assertTrue(g, g.startsWith("POST com.renbetro.phthnh/1.0 _message_="));
        }
        String all = URLDecoder.decode(got.get(0), "UTF-8") + URLDecoder.decode(got.get(1), "UTF-8");
        assertTrue(all, all.contains("{\"rating\":5}") && all.contains("{\"rating\":4}"));
    }
}
