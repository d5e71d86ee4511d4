/*
 * Robolectric tests for SimpleActivity and AdvancedWebView. Each test starts the screen through
 * start, which can replace the manifest meta-data that picks its layout and page. The test then
 * drives the screen with lifecycle calls, menu clicks, broadcasts, WebView client callbacks and
 * calls into the page's script bridges. Results are read mostly from the last JavaScript the
 * shadow WebView was given, so each check directly follows the action whose event it expects. The
 * helpers reach private members by reflection: the bridge objects' methods, SwipeRefreshLayout's
 * listener and SearchView's item click.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.norteren.ab.AdvancedWebView;
import com.norteren.ab.JSActivity;
import com.norteren.ab.SimpleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LegacyWebTest {

    /** Replaces the legacy screen's manifest meta-data, or keeps it for null. */
    private static ActivityController<SimpleActivity> start(Bundle metaData) throws Exception {
        // Both Host calls run before every start. MainStartTest shows that after
        // forgetInstallCheck alone a start is refused and the activity finishes.
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        if (metaData != null) {
            PackageManager pm = Host.app().getPackageManager();
            // The bundle is set on the ActivityInfo the shadow package manager returns, and that
            // info is registered again, so the activity built next reads the replaced meta-data.
            ActivityInfo ai = pm.getActivityInfo(new ComponentName(Host.app(), SimpleActivity.class),
                    PackageManager.GET_META_DATA);
            ai.metaData = metaData;
            shadowOf(pm).addOrUpdateActivity(ai);
        }
        ActivityController<SimpleActivity> c = Robolectric.buildActivity(SimpleActivity.class).setup();
        // Runs work the activity posted during setup, such as the first page load, before the test
        // looks at the screen.
        ShadowLooper.idleMainLooper();
        return c;
    }

    /**
     * Takes its arguments as key/value pairs: meta("URL", "u", "showTitle", "no") gives URL=u and
     * showTitle=no. The count must be even, because kv[i + 1] is read for every key.
     */
    private static Bundle meta(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return b;
    }

    /**
     * Looks a view up by its id name at run time. The cast is unchecked, so a wrong target type
     * fails only where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity a, String name) {
        return (T) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /** What the page was last given to evaluate. */
    private static String js(WebView w) {
        // Page events reach the WebView through posted work, so the looper runs first. Only the
        // latest script is returned, so a check sees just the newest event.
        ShadowLooper.idleMainLooper();
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    /** Calls a method of a page bridge, as the page's script would. */
    private static Object bridge(WebView w, String name, String method, Object... args) throws Exception {
        // Invokes the first public method that matches by name and argument count. Argument types
        // are not compared, and a name with no match ends in NoSuchMethodException.
        Object o = shadowOf(w).getJavascriptInterface(name);
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private static void refresh(View layout) throws Exception {
        // The listener sits in a private field, and calling its onRefresh stands in for a pull
        // gesture. The layout must already have a listener, or the call fails on null.
        Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        ShadowLooper.idleMainLooper();
    }

    // R05
    @Test
    public void legacyScreenShowsItsPageAndForwardsActivityEvents() throws Exception {
        ActivityController<SimpleActivity> c = start(null);
        SimpleActivity a = c.get();
        AdvancedWebView web = view(a, "legacy_web");
        assertEquals("file:///assets/init.html", shadowOf(web).getLastLoadedUrl());
        c.pause();
        assertTrue(js(web).contains("'onActivityPause'"));
        c.resume();
        assertTrue(js(web).contains("'onActivityResume'"));
        // clickMenuItem returns true only when the activity handled the item. The page then
        // receives the item's id name, not its number.
        assertTrue(shadowOf(a).clickMenuItem(a.getResources().getIdentifier("legacy_reload", "id", a.getPackageName())));
        assertTrue(js(web).contains("'optionsMenuItemClicked', {detail:{id:'legacy_reload'}}"));
    }

    @Test
    public void legacyScreenForwardsResultNewIntentAndBack() throws Exception {
        ActivityController<SimpleActivity> c = start(null);
        SimpleActivity a = c.get();
        AdvancedWebView web = view(a, "legacy_web");
        // RESULT_CANCELED is 0, and a null data intent reaches the page as JSON null.
        shadowOf(a).callOnActivityResult(7, Activity.RESULT_CANCELED, null);
        assertTrue(js(web).contains("'activityResult', {detail:{\"requestCode\":7,\"resultCode\":0,\"data\":null}"));
        // the page starts its screen's intent again, category and component kept
        a.setIntent(new Intent("t11.GO").addCategory("t11.CAT").setComponent(a.getComponentName()));
        // The intent the page read back is handed to startActivity unchanged, with false as the
        // bridge's second argument.
        bridge(web, "_JSActivity_", "startActivity", bridge(web, "_JSActivity_", "getIntent"), false);
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(a.getComponentName(), again.getComponent());
        assertTrue(again.hasCategory("t11.CAT"));
        // Both conditions read the same latest script, so the event name and the new action must
        // appear in one evaluation.
        c.newIntent(new Intent("t11.AGAIN"));
        assertTrue(js(web).contains("'newIntent'") && js(web).contains("t11.AGAIN"));
        // the page may take the back key over; by default the screen closes
        bridge(web, "_JSActivity_", "setBackAction", "page");
        // With the page's back action set, onBackPressed only notifies the page, and the activity
        // keeps running.
        a.onBackPressed();
        assertTrue(js(web).contains("'onBackPressed'"));
        assertFalse(a.isFinishing());
        bridge(web, "_JSActivity_", "setBackAction", (Object) null);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void metaDataChoosesTheScreen() throws Exception {
        // the older keys: a WebView on URL, zoom allowed, no title
        SimpleActivity a = start(meta("URL", "http://localhost/app", "allowZoom", "yes", "showTitle", "no")).get();
        // These older keys build the WebView in code as the content view's first child, so there
        // is no id to look it up by.
        WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost/app", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getBuiltInZoomControls());
        assertFalse((a.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_SHOW_TITLE) != 0);
        // params naming no existing layout: the default page, window flags applied
        a = start(meta("params", "{\"layout\":\"legacy_none\",\"keepScreenOn\":true,\"showWhenLocked\":true}")).get();
        web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/init.html", shadowOf(web).getLastLoadedUrl());
        int flags = a.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // params that are no JSON: nothing of them applies
        a = start(meta("params", "{layout:")).get();
        web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/init.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void searchViewEventsAndRecentQueries() throws Exception {
        SimpleActivity a = start(null).get();
        AdvancedWebView web = view(a, "legacy_web");
        // RoboMenu lets the test create and prepare the options menu directly, so the SearchView
        // is reachable as the item's action view.
        Menu menu = new RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu) && a.onPrepareOptionsMenu(menu));
        MenuItem item = menu.findItem(
                a.getResources().getIdentifier("legacy_search", "id", a.getPackageName()));
        SearchView sv = (SearchView) item.getActionView();
        // Passing true for submit fires the submit listener, which both sends the event and
        // records the query as recent.
        sv.setQuery("t11 cats", true);
        assertTrue(js(web).contains("'SearchView.queryTextSubmit', {detail:{\"query\":\"t11 cats\"}}"));
        sv.setQuery("t11 dogs", true);
        // After two submits the history holds t11 cats and t11 dogs. T11 C matches only the first,
        // with case ignored, so the cursor has one row.
        android.database.Cursor cur = sv.getSuggestionsAdapter().runQueryOnBackgroundThread("T11 C");
        assertEquals(1, cur.getCount());
        // An empty query returns every recent query, and changeCursor loads them so the adapter
        // count shows both.
        sv.getSuggestionsAdapter().changeCursor(sv.getSuggestionsAdapter().runQueryOnBackgroundThread(""));
        assertEquals(2, sv.getSuggestionsAdapter().getCount());
        // a suggestion click submits the suggested (newest first) query
        sv.setQuery("", false);
        Method click = SearchView.class.getDeclaredMethod("onItemClicked", int.class, int.class, String.class);
        click.setAccessible(true);
        // Rows are newest first: row 0 is t11 dogs and row 1 is t11 cats. Clicking position 1
        // therefore puts t11 cats back into the query and submits it.
        click.invoke(sv, 1, 0, null);
        assertEquals("t11 cats", sv.getQuery().toString());
        assertTrue(js(web).contains("'SearchView.queryTextSubmit', {detail:{\"query\":\"t11 cats\"}}"));
    }

    @Test
    public void eventHandlersReachThePage() throws Exception {
        // The first handler ties clicks on legacy_progress to a LegacyTap event on legacy_web. The
        // second names an id the layout lacks and gives no target page, and the screen must still
        // start.
        String handlers = "[{\"selector\":{\"id\":\"legacy_progress\"},\"event\":\"click\","
                + "\"action\":{\"type\":\"fireEvent\",\"event\":\"LegacyTap\",\"webView\":\"legacy_web\"}},"
                + "{\"selector\":{\"id\":\"legacy_missing\"},\"event\":\"click\",\"action\":{\"type\":\"fireEvent\"}}]";
        SimpleActivity a = start(meta("params", "{\"layout\":\"legacy_screen\",\"eventHandlers\":" + handlers + "}")).get();
        AdvancedWebView web = view(a, "legacy_web");
        ProgressBar bar = view(a, "legacy_progress");
        // performClick returns true only when the handler attached a click listener.
        assertTrue(bar.performClick());
        assertTrue(js(web).contains("'LegacyTap'") && js(web).contains("\"viewId\":\"legacy_progress\""));
        // immediate descendants are the children of the id's view, not theirs
        a = start(meta("params", "{\"layout\":\"legacy_attrs\",\"eventHandlers\":[{\"selector\":{\"id\":\"legacy_attrs_root\","
                + "\"self\":false,\"descendants\":\"immediate\",\"instanceOf\":\"android.view.ViewGroup\"},"
                + "\"event\":\"click\",\"action\":{\"type\":\"fireEvent\"}}]}")).get();
        // Here legacy_attrs_pull is a direct ViewGroup child of legacy_attrs_root and gets the
        // listener; legacy_attrs_web gets none.
        assertTrue(view(a, "legacy_attrs_pull").hasOnClickListeners());
        assertFalse(view(a, "legacy_attrs_web").hasOnClickListeners());
    }

    // R24
    @Test
    public void advancedWebViewFromLayoutServesAssetsAndTrustsLocalPages() throws Exception {
        SimpleActivity a = start(null).get();
        AdvancedWebView web = view(a, "legacy_web");
        // The layout's AdvancedWebView exposes the activity's own JSActivity object, and
        // fromWebView finds that same object again.
        assertSame(a.getJSActivity(), shadowOf(web).getJavascriptInterface("_JSActivity_"));
        assertSame(a.getJSActivity(), JSActivity.fromWebView(web));
        assertNotNull(shadowOf(web).getJavascriptInterface("_JSFiles_"));
        WebResourceResponse r = web.getWebViewClient().shouldInterceptRequest(web, "file:///assets/init.html");
        assertEquals("text/html", r.getMimeType());
        InputStream in = r.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the stream one byte at a time until read returns -1.
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        assertTrue(out.toString("UTF-8").contains("<html>"));
        assertNull(web.getWebViewClient().shouldInterceptRequest(web, "file:///android_asset/init.html"));
        // the load progress bar shows only while loading
        ProgressBar bar = view(a, "legacy_progress");
        // At 40 the bar is shown with that value. At 100 it is set to INVISIBLE rather than GONE,
        // so it keeps its space in the layout.
        web.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // an outside page gets no trusted interface
        web.loadUrl("http://localhost/x");
        assertNull(shadowOf(web).getJavascriptInterface("_JSFiles_"));
        assertNotNull(shadowOf(web).getJavascriptInterface("_JSWebView_"));
        // with a host list, only its hosts load in the page; another goes to a chooser
        web.setAllowedHosts(new String[]{"localhost"});
        // false lets the WebView load a listed host. true means the URL was taken away from it and
        // sent out through a chooser intent.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/y"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://example.invalid/y"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadsFromThePage() throws Exception {
        SimpleActivity a = start(null).get();
        AdvancedWebView web = view(a, "legacy_web");
        // The ftp URL is refused with a toast before any request is made, so the request count
        // below is 1, for the http download alone.
        shadowOf(web).getDownloadListener().onDownloadStart("ftp://localhost/f.zip", "", "", "application/zip", 1);
        assertEquals("Can only download from http: and https: URLs", ShadowToast.getTextOfLatestToast());
        shadowOf(web).getDownloadListener().onDownloadStart("http://localhost/f.zip", "", "", "application/zip", 1);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        android.app.DownloadManager dm = (android.app.DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Given both a url and a path, the bridge enqueues a download and returns its positive id.
        // Given a url alone it returns 0.
        long id = (Long) bridge(web, "_JSDownload_", "startDownload", "{\"url\":\"http://localhost/g.zip\",\"path\":\"g.zip\"}");
        assertTrue(id > 0);
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertEquals(0L, bridge(web, "_JSDownload_", "startDownload", "{\"url\":\"http://localhost/h.zip\"}"));
        // each download of the page reports its own completion, the later one first
        shadowOf(web).getDownloadListener().onDownloadStart("http://localhost/f2.zip", "", "", "application/zip", 1);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        assertTrue(js(web).contains("'downloadComplete'") && js(web).contains("f2.zip"));
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id - 1));
        // The page receives the URL with its slash escaped, so \/f.zip matches the event for f.zip
        // and never the one for f2.zip.
        assertTrue(js(web).contains("'downloadComplete'") && js(web).contains("\\/f.zip"));
    }

    @Test
    public void theChromeClientShowsFullScreenAndChoosesFiles() throws Exception {
        SimpleActivity a = start(null).get();
        AdvancedWebView web = view(a, "legacy_web");
        WebChromeClient chrome = web.getWebChromeClient();
        ViewGroup content = a.findViewById(android.R.id.content);
        View layout = content.getChildAt(0);
        int[] hidden = {0};
        // The array lets the lambda count calls to the custom view callback.
        chrome.onShowCustomView(new View(a), () -> hidden[0]++);
        // Showing a custom view hides the page layout with GONE. Hiding it brings the same layout
        // object back.
        assertEquals(View.GONE, layout.getVisibility());
        chrome.onHideCustomView();
        chrome.onHideCustomView(); // a second hide leaves the screen as it is
        assertSame(layout, content.getChildAt(0));
        assertEquals(View.VISIBLE, layout.getVisibility());
        // The callback ran once, even though hide was called twice.
        assertEquals(1, hidden[0]);
        // several files chosen at once; the next chooser's answer goes to the next page callback only
        List<Uri[]> first = new ArrayList<>(), second = new ArrayList<>();
        // Two URIs come back as ClipData, the way a multiple-choice picker returns them, and the
        // first callback gets both in one array.
        chrome.onShowFileChooser(web, first::add, chooser(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();
        assertEquals(2, first.get(0).length);
        chrome.onShowFileChooser(web, second::add, chooser(WebChromeClient.FileChooserParams.MODE_OPEN));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/3")));
        // The single pick arrives as the intent's data. first still has one entry, so the earlier
        // callback is not called a second time.
        assertEquals(1, first.size());
        assertEquals(Uri.parse("content://media/3"), second.get(0)[0]);
    }

    /**
     * A minimal FileChooserParams that carries only the mode; every other value is empty or null.
     */
    private static WebChromeClient.FileChooserParams chooser(int mode) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void advancedWebViewTextAttributes() throws Exception {
        // In legacy_attrs, the second child of legacy_attrs_swipe is an AdvancedWebView that has
        // no id and is set up by layout attributes.
        SimpleActivity a = start(meta("params", "{\"layout\":\"legacy_attrs\"}")).get();
        ViewGroup swipe = view(a, "legacy_attrs_swipe");
        AdvancedWebView plain = (AdvancedWebView) swipe.getChildAt(1);
        assertTrue(plain.getSettings().getBuiltInZoomControls());
        // The back key is consumed by the view and handed to the page, not to the activity.
        assertTrue(plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(js(plain).contains("'backButtonPressed'"));
        // Detaching the view from its parent loads about:blank in it.
        swipe.removeView(plain);
        assertEquals("about:blank", shadowOf(plain).getLastLoadedUrl());
    }

    // R27
    @Test
    public void pullToRefreshReloadsThePage() throws Exception {
        SimpleActivity a = start(null).get();
        AdvancedWebView web = view(a, "legacy_web");
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = view(a, "legacy_refresh");
        // Refreshing is set by hand, so the clearing done by onPageFinished shows up in
        // isRefreshing.
        layout.setRefreshing(true);
        refresh(layout);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        web.getWebViewClient().onPageFinished(web, web.getUrl());
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void swipeRefreshLayoutsOfAPage() throws Exception {
        SimpleActivity a = start(meta("params", "{\"layout\":\"legacy_attrs\"}")).get();
        // support4's layout tells the page
        View swipe = view(a, "legacy_attrs_swipe");
        AdvancedWebView web = view(a, "legacy_attrs_web");
        // A pull on legacy_attrs_swipe sends the page a SwipeRefresh event carrying the layout's
        // numeric view id.
        refresh(swipe);
        assertTrue(js(web).contains("'SwipeRefresh', {detail:{\"id\":" + swipe.getId() + "}}"));
        // a layout named by the page's swipeRefreshLayout reloads it
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = view(a, "legacy_attrs_pull");
        pull.setRefreshing(true);
        // A pull on legacy_attrs_pull reloads the page once, and the next onPageFinished clears
        // its spinner.
        refresh(pull);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        web.getWebViewClient().onPageFinished(web, web.getUrl());
        assertFalse(pull.isRefreshing());
    }

    // R35
    @Test
    public void appBuilderEvaluatesInThePage() throws Exception {
        SimpleActivity a = start(null).get();
        AdvancedWebView web = view(a, "legacy_web");
        // The request action is this prefix, the package name, a slash and the target page's id.
        // Only the page whose id ends the action evaluates the code.
        String action = "com.norteren.ablib.CONSOLE_REQUEST/" + a.getPackageName() + "/";
        Host.app().sendBroadcast(new Intent(action + "legacy_web").putExtra("js", "document.title"));
        // The code is quoted twice into a call that evaluates it and hands both the code and its
        // result, as a string, to _JSWebView_.consoleRequestResult.
        assertEquals("_JSWebView_.consoleRequestResult('document.title',String(eval('document.title')));", js(web));
        // Acting as the page's answer, this call sends a CONSOLE_RESULT broadcast carrying the
        // result, the page id and the package.
        bridge(web, "_JSWebView_", "consoleRequestResult", "document.title", "App");
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.norteren.ablib.CONSOLE_RESULT", result.getAction());
        assertEquals("App", result.getStringExtra("result"));
        assertEquals("legacy_web", result.getStringExtra("webId"));
        assertEquals(a.getPackageName(), result.getStringExtra("package"));
        // another page's request is not for this one; quotes in the code are escaped
        Host.app().sendBroadcast(new Intent(action + "legacy_other").putExtra("js", "1"));
        Host.app().sendBroadcast(new Intent(action + "legacy_web").putExtra("js", "'a'"));
        // Single quotes in the code are escaped with a backslash in both quoted copies, so 'a'
        // becomes \'a\'.
        assertEquals("_JSWebView_.consoleRequestResult('\\'a\\'',String(eval('\\'a\\'')));", js(web));
    }

    @Test
    public void pageWithoutIdGetsANumberAndAPlainActivityIsNoProvider() throws Exception {
        SimpleActivity a = start(meta("params", "{\"layout\":\"legacy_attrs\"}")).get();
        AdvancedWebView plain = (AdvancedWebView) ((ViewGroup) view(a, "legacy_attrs_swipe")).getChildAt(1);
        // The plain page in legacy_attrs has no id, and requests address it as ID_1.
        String action = "com.norteren.ablib.CONSOLE_REQUEST/" + a.getPackageName() + "/ID_1";
        Host.app().sendBroadcast(new Intent(action).putExtra("js", "2"));
        assertTrue(js(plain).startsWith("_JSWebView_.consoleRequestResult('2'"));
        // in an activity that holds no JSActivity the page still attaches and can fire events
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AdvancedWebView web = new AdvancedWebView(other);
        other.setContentView(web);
        ShadowLooper.idleMainLooper();
        // fireEvent must run even though there is no JSActivity to deliver to, and such an
        // activity gets no _JSActivity_ bridge.
        bridge(web, "_JSWebView_", "fireEvent", "x", "{}");
        assertNull(shadowOf(web).getJavascriptInterface("_JSActivity_"));
    }
}
