/*
 * Calls the WebViewClient, WebChromeClient and DownloadListener installed by the WebView node
 * directly, as a WebView would, and checks their effects. These include intercepted asset
 * responses, chooser intents for outside links, which JavaScript interfaces are attached, dialogs
 * and the answers passed back, console log entries and file-chooser results. WebViewTest.start and
 * WebViewTest.view build Main from a test resource and find views by id name. Some checks depend
 * on state the client keeps between calls, such as whether external URLs are allowed and what kind
 * of page is current.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.norteren.ab.Assets;
import com.norteren.ab.Console;
import com.norteren.ab.ConsoleImpl;
import com.norteren.ab.easy.EasyWebChromeClient;
import com.norteren.ab.easy.EasyWebViewClient;
import com.norteren.app.Feedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Scanner;

/** EasyWebViewClient, EasyWebChromeClient and EasyDownloadListener, called as the WebView calls them. */
@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {

    /**
     * Reads a whole stream. The \A delimiter matches only at the start of input, so next() returns
     * everything. An empty stream makes next() throw NoSuchElementException.
     */
    static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void theClientServesAssetsAndKeepsExternalPagesAway() throws Exception {
        // Robolectric's MimeTypeMap starts with no mappings, so html is registered for the
        // response to report text/html.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("html", "text/html");
        Main main = WebViewTest.start("web.json");
        WebView wv = WebViewTest.view(main, "web_page");
        ShadowWebView sw = shadowOf(wv);
        // The asset is saved after the page has loaded, so the client must look it up at request
        // time.
        Assets.save(Host.app(), new ByteArrayInputStream("<p>hi</p>".getBytes()), "web/page.html");
        WebViewClient client = sw.getWebViewClient();
        android.webkit.WebResourceResponse page = client.shouldInterceptRequest(wv, "file:///assets/web/page.html");
        assertEquals("text/html", page.getMimeType());
        assertEquals("<p>hi</p>", read(page.getData()));
        assertEquals("file://", page.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals("<p>hi</p>", read(client.shouldInterceptRequest(wv,
                EasyWebViewClient.HTTPS_ASSETS_PREFIX + "web/page.html").getData()));
        // A missing asset gives null, which lets the WebView load the request in its usual way.
        assertNull(client.shouldInterceptRequest(wv, "file:///assets/web/none.html"));
        // new char[n] is all '\0', so the replace gives MAX_MESSAGE_LENGTH + 1 'x' characters, one
        // over the limit. The feedback: scheme answers with an error text instead of failing.
        String tooLong = new String(new char[Feedback.MAX_MESSAGE_LENGTH + 1]).replace('\0', 'x');
        assertEquals("Message is too long", read(client.shouldInterceptRequest(wv, "feedback:" + tooLong).getData()));

        // The first page was local, so an external link goes to another app through a chooser.
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://example.org/a"));
        // The chooser's inner intent carries the link as its data.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.org/a", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // Once the page allows it, the external page loads without the page APIs, and they come back after it.
        ((EasyWebViewClient) sw.getJavascriptInterface("_WebViewClient_")).setAllowExternalURLs(true);
        // Returning false lets the WebView load the page itself. While an external page is
        // current, _JSFiles_ is detached and _reviver_ is attached.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://example.org/a"));
        assertNull(sw.getJavascriptInterface("_JSFiles_"));
        assertNotNull(sw.getJavascriptInterface("_reviver_"));
        // A data: URL made by the page counts as external in the same way.
        assertFalse(client.shouldOverrideUrlLoading(wv, "data:text/html,<p>made by the page</p>"));
        assertNull(sw.getJavascriptInterface("_JSFiles_"));
        // Loading a local asset page again swaps the two interfaces back.
        assertFalse(client.shouldOverrideUrlLoading(wv, "file:///assets/web/page.html"));
        assertNotNull(sw.getJavascriptInterface("_JSFiles_"));
        assertNull(sw.getJavascriptInterface("_reviver_"));

        // The Content-Disposition names the file. The request is enqueued with DownloadManager,
        // which the shadow counts.
        sw.getDownloadListener().onDownloadStart("https://example.org/f.pdf", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        // Only http: and https: URLs are downloaded. Any other scheme is refused with a toast.
        sw.getDownloadListener().onDownloadStart("ftp://example.org/f.pdf", "UA", null, "application/pdf", 10);
        assertEquals("Can only download from http: and https: URLs", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChromeClientAsksShowsAndReports() throws Exception {
        Main main = WebViewTest.start("web.json");
        WebView wv = WebViewTest.view(main, "web_page");
        ShadowWebView sw = shadowOf(wv);
        WebChromeClient chrome = sw.getWebChromeClient();
        // One-element array that the callback lambdas write into, reused for each step below.
        final Object[] answer = new Object[1];
        ((EasyWebChromeClient) sw.getJavascriptInterface("_WebChromeClient_")).setAlertTitle("Page says");
        // Pressing the positive button confirms the alert, so the result passed back is true.
        // Idling the looper runs the work the click posted.
        chrome.onJsAlert(wv, "file:///assets/web/page.html", "Hello", new JsResult(r -> answer[0] = r.getResult()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Page says", shadowOf(alert).getTitle().toString());
        assertEquals("Hello", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, answer[0]);

        // The prompt's EditText starts with "Ann". Changing it to "Bob" before OK returns the
        // edited text.
        chrome.onJsPrompt(wv, "file:///assets/web/page.html", "Name?", "Ann",
                new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult()));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("Bob");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", answer[0]);

        // The negative button denies, so the callback gets the same origin with allow false.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example",
                (origin, allow, retain) -> answer[0] = origin + " " + allow);
        AlertDialog geo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This page wants to use your location.", shadowOf(geo).getMessage().toString());
        geo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://maps.example false", answer[0]);

        ViewGroup content = main.findViewById(android.R.id.content);
        // Hiding calls the custom view's callback and restores the screen, so content keeps its
        // single child, visible.
        chrome.onShowCustomView(new View(main), () -> answer[0] = "video hidden");
        chrome.onHideCustomView();
        chrome.onHideCustomView(); // a second hide leaves the screen in place
        assertEquals("video hidden", answer[0]);
        assertEquals(1, content.getChildCount());
        assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());

        // Console messages are logged as JSON entries tagged with the WebView's id name. The
        // newest entry is at getCount() - 1.
        chrome.onConsoleMessage(new ConsoleMessage("hi from page", "page.html", 3, ConsoleMessage.MessageLevel.LOG));
        com.norteren.ab.debug.LogEntries log = ((ConsoleImpl) Console.getInstance(Host.app())).getLogEntries();
        String entry = log.getItem(log.getCount() - 1);
        assertTrue(entry, entry.contains("\"message\":\"hi from page\"") && entry.contains("\"id\":\"web_page\""));

        chrome.onShowFileChooser(wv, uris -> answer[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("image/*", ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://media/1");
        // A RESULT_OK result whose data is the picked URI reaches the callback as a one-element
        // array.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, ((Uri[]) answer[0])[0]);
    }

    @Test
    public void nodeMadeClientsRunTheirActionsAndTrustTheirDomains() throws Exception {
        // clients.json loads its start URL. Assigning the script variable after start loads the
        // new URL once the main looper runs.
        Main main = WebViewTest.start("clients.json");
        WebView wv = WebViewTest.view(main, "web_page");
        ShadowWebView sw = shadowOf(wv);
        assertEquals("https://example.org/start", sw.getLastLoadedUrl());
        main.getEasy().evaluate("t10page = 'https://www.example.org/next'");
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.example.org/next", sw.getLastLoadedUrl());

        WebViewClient client = sw.getWebViewClient();
        // The www host loads in place, while a different domain returns true and goes to another
        // app through a chooser.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://www.example.org/b"));
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://other.example/x"));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("https://other.example/x", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // The node-defined onPageFinished and onReceivedTitle actions toast the URL and the title.
        client.onPageFinished(wv, "https://example.org/start");
        assertEquals("finished https://example.org/start", ShadowToast.getTextOfLatestToast());
        sw.getWebChromeClient().onReceivedTitle(wv, "Start");
        assertEquals("title Start", ShadowToast.getTextOfLatestToast());
    }
}
