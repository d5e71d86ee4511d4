package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class T10WebViewTest {

    /** Starts Main on the definition src/test/resources/t10/name; nodes without an _id_ get one. */
    static Main start(String name) throws Exception {
        InputStream in = T10WebViewTest.class.getResourceAsStream("/t10/" + name);
        JSONObject def = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        number(def, new int[]{1000});
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        Host.definition(def.toString());
        return Host.startMain().get();
    }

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
        return main.findViewById(main.getResources().getIdentifier(idName, "id", main.getPackageName()));
    }

    @Test
    public void theWebViewNodeLoadsItsPageAndRunsItsActions() throws Exception {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionName = "121.0.6167.178";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        Main main = start("web.json");
        WebView wv = view(main, "t10_web");
        ShadowWebView sw = shadowOf(wv);
        assertEquals("file:///assets/t10/page.html", sw.getLastLoadedUrl());
        assertEquals("from the node", sw.getJavascriptInterface("native").toString());

        view(main, "t10_go").performClick();
        assertEquals("file:///assets/t10/two.html", sw.getLastLoadedUrl());
        assertEquals(1, sw.getReloadInvocations());
        assertEquals("121", ShadowToast.getTextOfLatestToast());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.runOneTask();
        assertTrue(sw.getLastEvaluatedJavascript(), sw.getLastEvaluatedJavascript().contains("new CustomEvent('ping', {detail:{\"n\":1}})"));
        looper.runOneTask();
        assertEquals("greet('Ann')", sw.getLastEvaluatedJavascript());
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("\"hi Ann\"");
        assertEquals("page said \"hi Ann\"", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
