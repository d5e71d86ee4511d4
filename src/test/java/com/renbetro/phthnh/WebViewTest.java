/*
 * Loads WebView definitions from test resources and checks that the WebView node loads its page,
 * exposes its interfaces, runs its actions, and handles back, progress, pull-to-refresh and load
 * errors. start resets the shared console and Host state, numbers the nodes and starts Main. view
 * finds a view by id name, and request builds the minimal request that the error callback needs.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norteren.ab.easy.BackButtonHandler;
import com.norteren.ab.easy.EasyWebViewClient;
import com.norteren.ab.easy.ExecutionStack;
import com.norteren.ab.easy.JSWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /** Starts Main on the definition src/test/resources/web/name; nodes without an _id_ get one. */
    static Main start(String name) throws Exception {
        // Reads src/test/resources/web/name as a single string, using the \A delimiter, and parses
        // it as JSON.
        InputStream in = WebViewTest.class.getResourceAsStream("/web/" + name);
        JSONObject def = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        // Numbering starts at 1000. A one-element array holds the counter, so every level of the
        // recursion draws from the same sequence.
        number(def, new int[]{1000});
        // A fresh process has no console yet; the sandbox keeps one from an earlier test.
        Field console = com.norteren.ab.Console.class.getDeclaredField("theInstance");
        console.setAccessible(true);
        // Clears the static theInstance, so the next Console.getInstance call makes a new console
        // for this test.
        console.set(null, null);
        // These Host calls run before the definition is set and Main starts.
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        Host.definition(def.toString());
        return Host.startMain().get();
    }

    /**
     * Walks the JSON depth first and gives every object with a _type and no _id_ the next number.
     * Ids already present are kept.
     */
    private static void number(Object o, int[] next) throws Exception {
        if (o instanceof JSONObject) {
            JSONObject jo = (JSONObject) o;
            if (jo.has("_type") && !jo.has("_id_"))
                jo.put("_id_", next[0]++);
            for (Iterator<String> i = jo.keys(); i.hasNext(); )
                number(jo.get(i.next()), next);
        } else if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++)
                number(((JSONArray) o).get(i), next);
        }
    }

    static <T extends android.view.View> T view(Main main, String idName) {
        // The id is looked up by name at run time. The result is null when no view in Main's
        // hierarchy has that id, which a later assert uses to show that a view was removed.
        return main.findViewById(main.getResources().getIdentifier(idName, "id", main.getPackageName()));
    }

    @Test
    public void theWebViewNodeLoadsItsPageAndRunsItsActions() throws Exception {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionName = "121.0.6167.178";
        // The WebView package version set here is what web_go's toast later reports as "121".
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        Main main = start("web.json");
        WebView wv = view(main, "web_page");
        ShadowWebView sw = shadowOf(wv);
        assertEquals("file:///assets/web/page.html", sw.getLastLoadedUrl());
        assertEquals("from the node", sw.getJavascriptInterface("native").toString());
        // a file page's scripts reach neither other files nor other origins
        assertFalse(wv.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(wv.getSettings().getAllowUniversalAccessFromFileURLs());

        // The click loads two.html, reloads once and toasts the version. It also posts two tasks,
        // which are run one at a time: the first dispatches a 'ping' CustomEvent with detail
        // {"n":1}, and the second evaluates greet('Ann').
        view(main, "web_go").performClick();
        assertEquals("file:///assets/web/two.html", sw.getLastLoadedUrl());
        assertEquals(1, sw.getReloadInvocations());
        assertEquals("121", ShadowToast.getTextOfLatestToast());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.runOneTask();
        assertTrue(sw.getLastEvaluatedJavascript(), sw.getLastEvaluatedJavascript().contains("new CustomEvent('ping', {detail:{\"n\":1}})"));
        looper.runOneTask();
        assertEquals("greet('Ann')", sw.getLastEvaluatedJavascript());
        // The evaluate callback gets the result as JSON text, and the action toasts it with its
        // quotes intact.
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("\"hi Ann\"");
        assertEquals("page said \"hi Ann\"", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backButtonDecorAndErrorViewFollowThePage() throws Exception {
        Main main = start("web.json");
        WebView wv = view(main, "web_page");
        ShadowWebView sw = shadowOf(wv);
        // Robolectric's WebView takes no focus, so the handler EasyActivity asks first is called here.
        BackButtonHandler back = (BackButtonHandler) wv.getTag(com.norteren.easy.R.id._backButtonHandler_);
        // With history, back calls goBack and consumes the key.
        sw.setCanGoBack(true);
        assertEquals(BackButtonHandler.CONSUME, back.onBackPressed());
        assertEquals(1, sw.getGoBackInvocations());
        sw.setCanGoBack(false);
        assertEquals(BackButtonHandler.CONSUME, back.onBackPressed()); // useHistory keeps back in the page
        JSWebView page = (JSWebView) sw.getJavascriptInterface("_JSWebView_");
        // With "fireEvent", back is consumed and a 'backButtonPressed' event is evaluated once the
        // looper runs.
        page.setBackButtonLogic("fireEvent");
        assertEquals(BackButtonHandler.CONSUME, back.onBackPressed());
        ShadowLooper.idleMainLooper();
        assertTrue(sw.getLastEvaluatedJavascript().contains("'backButtonPressed'"));
        page.setBackButtonLogic(null);
        // A null logic returns SKIP.
        assertEquals(BackButtonHandler.SKIP, back.onBackPressed());
        page.setBackButtonLogic("sideways"); // a mistake: the back key is left to the activity
        assertEquals(BackButtonHandler.NORMAL, back.onBackPressed());
        // goBack ran only once across all of these modes, so only the history case navigates.
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(main.isFinishing());

        ProgressBar progress = view(main, "web_progress");
        // Progress below 100 shows the bar with that value, and 100 hides it as INVISIBLE.
        sw.getWebChromeClient().onProgressChanged(wv, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        sw.getWebChromeClient().onProgressChanged(wv, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        SwipeRefreshLayout refresh = view(main, "web_refresh");
        WebViewClient client = sw.getWebViewClient();
        // A page start sets the refresh layout refreshing, and a page finish clears it.
        client.onPageStarted(wv, "file:///assets/web/page.html", null);
        assertTrue(refresh.isRefreshing());
        client.onPageFinished(wv, "file:///assets/web/page.html");
        assertFalse(refresh.isRefreshing());

        // A load error puts an error text inside the refresh layout and records the error code and
        // failing URL on the page's client. The next page start removes the text again.
        client.onReceivedError(wv, request("file:///assets/web/gone.html"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        TextView error = view(main, "web_error_text");
        assertEquals("Page not available", error.getText().toString());
        assertTrue(error.getParent() == refresh);
        EasyWebViewClient pageClient = (EasyWebViewClient) sw.getJavascriptInterface("_WebViewClient_");
        assertEquals(WebViewClient.ERROR_FILE_NOT_FOUND, pageClient.getErrorCode());
        assertEquals("file:///assets/web/gone.html", pageClient.getFailingUrl());
        client.onPageStarted(wv, "file:///assets/web/page.html", null);
        assertNull(view(main, "web_error_text"));

        try { // the mistake: an action for a WebView given a button
            // fail() is reached only if the long click's action does not throw.
            view(main, "web_go").performLongClick();
            fail();
        } catch (ExecutionStack.ExecutionError e) {
            assertEquals("The view is not an instance of WebView", e.getThrowable().getMessage());
        }
        // No click on web_go happened in this test, so the count of 0 shows the failed action
        // reloaded nothing.
        assertEquals(0, sw.getReloadInvocations());
    }

    /**
     * Builds a request where only the URL varies: a main-frame GET with no redirect, no gesture
     * and no headers.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
