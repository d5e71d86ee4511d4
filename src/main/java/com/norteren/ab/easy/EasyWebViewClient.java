package com.norteren.ab.easy;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norteren.app.Feedback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * WebViewClient for Easy: serves assets, records errors and removes sensitive
 * JavaScript interfaces while external URLs are loaded.
 */
public class EasyWebViewClient extends WebViewClient {

    public final Easy easy;
    public final WebView webView;

    /**
     * This Reviver is added as "_reviver_" only while the sensitive interfaces are removed.
     */
    private Reviver reviver = new Reviver();

    /**
     * Both prefixes are lowercase and are compared against a lowercased URL, so the match ignores
     * case.
     */
    public static final String HTTPS_ASSETS_PREFIX = "https://assets.sample-host.example/";
    public static final String HTTPS_RES_PREFIX = "https://res.sample-host.example/";

    /**
     * Interfaces removed from the webView while an external URL is shown.
     */
    private final HashMap<String, Object> sensitiveInterfaces = new HashMap<String, Object>();

    /**
     * Whether external URLs may be loaded in the WebView. By default - false.
     * Set to true when the first loaded URL is external.
     */
    private boolean allowExternalURLs = false;

    /**
     * Whether to expose api to external URLs. By default - false.
     * Currently this flag has no effect.
     */
    private boolean exposeApiToExternalURLs = false;

    /**
     * Whether sensitive interfaces are removed. Initialy - NOT removed.
     */
    private boolean removedInterfaces = false;

    /**
     * True initially, set to false on the first intercepted request.
     */
    private boolean firstLoad = true;

    /**
     * If true (false by default), allows a non-browser app which can handle
     * a clicked url to open it instead of the webView.
     */
    private boolean allowAppsToHandleUrls = false;


    /**
     * Initializes the webviewClient.
     */
    public EasyWebViewClient(Easy easy, WebView webView) {
        this.easy = easy;
        this.webView = webView;
        init();
    }

    /**
     * Built once in the static block and attached to every asset response.
     */
    private static final HashMap<String, String> headers = new HashMap<>();

    static {
        headers.put("Access-Control-Allow-Origin", "file://");
        headers.put("Access-Control-Allow-Methods", "GET, OPTIONS");
    }

    private void init() {
    }

    @JavascriptInterface
    public int getErrorCode() {
        // Together with the two getters below, gives page JavaScript the last main-frame error. A
        // code of 0 with null strings means no error has been recorded since start or since
        // resetError.
        return errorCode;
    }

    @JavascriptInterface
    public String getErrorMessage() {
        return errorMessage;
    }

    @JavascriptInterface
    public String getFailingUrl() {
        return failingUrl;
    }

    @JavascriptInterface
    public void resetError() {
        errorCode = 0;
        failingUrl = null;
        errorMessage = null;
    }

    private int errorCode;
    private String failingUrl;
    private String errorMessage;

    @JavascriptInterface
    public void setAllowExternalURLs(boolean allow) {
        // Because this method is exposed to JavaScript, a loaded page can switch external loading
        // on or off.
        allowExternalURLs = allow;
    }

    public void setAllowAppsToHandleUrls(boolean allow) {
        allowAppsToHandleUrls = allow;
    }

    public void addSensitiveInterface(String name, Object object) {
        // Register an interface before any external navigation. Removal and re-adding iterate this
        // map, and reusing a name replaces the earlier object.
        sensitiveInterfaces.put(name, object);
        Log.i("EasyWebViewClient", "Added to sensitive: " + name);
    }

    private WebViewErrorListener errorListener;

    public void setErrorListener(WebViewErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Pairs with the true passed in onPageStarted, which marks the end of a load.
        com.norteren.app.WebView.notifyRefresh(webView, false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Any earlier error view is removed as each new page starts loading.
        com.norteren.app.WebView.removeErrorView(webView);
        com.norteren.app.WebView.notifyRefresh(webView, true);
    }

    /**
     * Stores the error and calls errorListener with it.
     */
    public void processError(int errorCode, String failingUrl, String errorMessage) throws IOException {
        // The fields are stored before the listener runs, so the getters report the error even if
        // the listener throws.
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
        this.errorMessage = errorMessage;
        if (errorListener != null) {
            errorListener.onWebViewError(errorCode, failingUrl, errorMessage);
        }
    }


    /*
     * The onReceivedError(WebView, int, String, String)  is deprecated in Android API 23.
     */
    @SuppressWarnings({"deprecation"})
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This overload only delegates, so errors are recorded only through the request-based
        // overload below.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @SuppressWarnings("NewApi")
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of sub-resources such as images or scripts are not recorded, so they cannot
        // overwrite the page's own error.
        if (! request.isForMainFrame()){
            super.onReceivedError(view, request, error);
            return;
        }
        int errorCode = error.getErrorCode();
        // Concatenating with "" turns the CharSequence and Uri into Strings, and a null into
        // "null".
        String description = "" + error.getDescription();
        String url = "" + request.getUrl();
        Log.i("EasyWebViewClient", "onReceivedError: errorCode=" + errorCode + ", url="+url+", description=" + description);
        try {
            processError(errorCode, url, description);
        } catch (Throwable t) {
            // If recording or the listener fails, the default handling runs instead.
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Loads an asset whose path is taken from the url.
     * @param url the URL of the asset
     * @param prefix the path prefix to strip before opening the asset, may be null
     */
    private WebResourceResponse loadAsset(String url, String prefix) {
        Log.i("EasyWebViewClient", "loadAsset url=" + url);
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // For example, HTTPS_ASSETS_PREFIX + "css/site.css" has the path "/css/site.css".
            // Stripping "/" leaves "css/site.css", and MimeTypeMap maps "css" to "text/css".
            if(prefix != null && path.startsWith(prefix)){
                path = path.substring(prefix.length());
            }
            // A path with no dot, or only a leading dot, is served as text/html. An extension
            // MimeTypeMap does not know gives a null type.
            String mimeType = "text/html";
            int dot = path.lastIndexOf('.');
            if (dot > 0) {
                String ext = path.substring(dot + 1);
                mimeType = MimeTypeMap.getSingleton().
                        getMimeTypeFromExtension(ext);
            }
            Log.i("EasyWebViewClient", "Request: url=" + url + ", path=" + path + ", mimeType=" + mimeType);
            WebResourceResponse response = new WebResourceResponse(
                    mimeType,
                    null, // default encoding
                    easy.assets.open(webView.getContext(), path)
            );
            response.setResponseHeaders(headers);
            return response;
        } catch (Throwable ex) {
            Log.e("EasyWebViewClient", "error opening asset", ex);
            Log.i("EasyWebViewClient", "Cannot read asset URL: " + url);
            return null;
        }
    }

    private WebResourceResponse loadRes(String url) {
        // Resource URLs are not served
        return null;
    }

    private WebResourceResponse interceptRequest(WebView webView, final String url) {
        String lUrl = url.toLowerCase();
        // Asset and res requests return here, before firstLoad is touched, so they do not count as
        // the first load.
        if (lUrl.startsWith(HTTPS_ASSETS_PREFIX)){
            return loadAsset(url, "/");
        }
        if (lUrl.startsWith(HTTPS_RES_PREFIX)){
            return loadRes(url);
        }
        boolean externalUrl = lUrl.startsWith("http:") || lUrl.startsWith("https:");
        if(firstLoad && externalUrl){
            allowExternalURLs = true;
            Log.i("EasyWebViewClient", "allowExternalURLs set to true due to firstLoad&&externalUrl.");
        }
        firstLoad = false;
        String prefix = "file:///assets/";
        // Unlike the https prefixes, this match is case-sensitive.
        if (url.startsWith(prefix)) {
            return loadAsset(url, "/assets/");
        }
        if (url.startsWith("feedback:")) {
            // "feedback:form?a=1" sends "a=1" with needForm true, while "feedback:x" sends "x"
            // with needForm false. The result text becomes a text/plain response.
            String form = url.substring("feedback:".length());
            boolean needForm = false;
            if(form.startsWith("form?")){
                form = form.substring("form?".length());
                needForm = true;
            }
            Log.i("EasyWebViewClient", "Feedback: " + form);
            String result = Feedback.sendHomeOnThisThread(form, easy, needForm);
            Log.i("EasyWebViewClient", "Feedback result: " + result);
            InputStream is = new ByteArrayInputStream(result.getBytes());
            return new WebResourceResponse(
                    "text/plain",
                    null, // default encoding
                    is
            );
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        // null means this client does not serve the URL, so WebView loads it itself.
        final WebResourceResponse response = interceptRequest(view, url);
        if(response!=null){
            return response;
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Whether trusted domains are defined.
     */
    protected boolean haveTrustedDomains(){
        // Always false here, which leaves the trusted-domain branch of shouldOverride unused
        // unless a subclass overrides this.
        return false;
    }

    /**
     * Checks if the given domain is trusted.
     */
    protected boolean isDomainTrusted(String domain){
        // Asked only when haveTrustedDomains is true, with the host of an http(s) URL.
        return false;
    }

    /**
     * @return whether WebView must ignore the current attempt.
     *
     * @param webView the webView loading the url.
     * @param url an URL being loaded.
     */
    private boolean shouldOverride(WebView webView, String url){
        // Returning true stops the WebView load, and returning false lets it proceed.
        Log.i("EasyWebViewClient", "shouldOverride "+ url);
        String lUrl = url.toLowerCase();
        // Asset and res URLs always load in the WebView and leave the interfaces unchanged.
        if(lUrl.startsWith(HTTPS_ASSETS_PREFIX) || lUrl.startsWith(HTTPS_RES_PREFIX)){
            return false;
        }
        boolean externalUrl = lUrl.startsWith("http:") || lUrl.startsWith("https:");
        boolean knownScheme = externalUrl || lUrl.startsWith("file:") || lUrl.startsWith("data:") || lUrl.startsWith("feedback:");
        // When trusted domains are defined, a trusted host loads with the interfaces unchanged.
        // Untrusted or malformed URLs skip the allowExternalURLs branch and reach the activity
        // launch below.
        if (externalUrl && haveTrustedDomains()) {
            try {
                // Untrusted domains are passed on to another app below.
                URL parsedUrl = new URL(url);
                String domain = parsedUrl.getHost();
                if (isDomainTrusted(domain)) {
                    return false;
                }
            } catch (MalformedURLException e) {
            }
        } else if (allowExternalURLs && externalUrl){
            // Let a non-browser app handle the url if one is registered for it.
            if ( allowAppsToHandleUrls ) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // resolveActivity gives the package of the activity that would handle the URL. If
                // it is not in browsers, that app opens the URL and the WebView does not load it.
                ComponentName componentName = browserIntent.resolveActivity(webView.getContext().getPackageManager());
                if (componentName != null) {
                    String name = componentName.getPackageName();
                    Log.i("EasyWebViewClient", "Package name of the app to handle url: " + name);
                    if (!browsers.contains(name)) {
                        webView.getContext().startActivity(browserIntent);
                        Log.i("EasyWebViewClient", "An app will handle an external url");
                        return true;
                    }
                }
            }
            // The interfaces are removed only once for each stretch of external pages, and the
            // flag also keeps the reviver from being added twice.
            if(! removedInterfaces){
                for (String interfaceName: sensitiveInterfaces.keySet()) {
                    this.webView.removeJavascriptInterface(interfaceName);
                    Log.i("EasyWebViewClient", "Removed interface: " + interfaceName);
                }
                this.webView.addJavascriptInterface(reviver, "_reviver_");
                removedInterfaces = true;
            }
            Log.i("EasyWebViewClient", "WebView will load external url");
            return false;
        }
        // This point is reached by external URLs that are not allowed and by unknown schemes such
        // as tel:. They are offered to other apps, and true is returned even if the launch fails,
        // so the WebView never loads them.
        if (externalUrl || ! knownScheme ) {
            Log.i("EasyWebViewClient", "Launching an activity for url=" + url);
            try {
                Intent intent;
                if (url.startsWith("intent:")) {
                    // Scheme checks use the original case. intent: and android-app: URIs are
                    // parsed into their own intents, and any other URL becomes an ACTION_VIEW.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } else if (url.startsWith("android-app:")) {
                    intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                intent = Intent.createChooser(intent, "Choose App");
                this.webView.getContext().startActivity(intent);
            } catch (Throwable ex) {
                Log.e("EasyWebViewClient", "error", ex);
            }
            return true;
        } else {
            // A data: page may be one that the external page made, so it gets the interfaces no
            // sooner than the external page did.
            if (removedInterfaces && !lUrl.startsWith("data:")) {
                for (String interfaceName : sensitiveInterfaces.keySet()) {
                    this.webView.addJavascriptInterface(sensitiveInterfaces.get(interfaceName), interfaceName);
                    Log.i("EasyWebViewClient", "re-added interface: " + interfaceName);
                }
                this.webView.removeJavascriptInterface("_reviver_");
                removedInterfaces = false;
            }
            // file:, data: and feedback: navigations always load in the WebView.
            return false;
        }
    }

    /**
     * Some packages of browsers, assumed to be ordinary browsers, which should be opened with Easy WebView and handled there.
     */
    private static final HashSet<String> browsers;

    static {
        // A resolved handler whose package is in this set leaves the URL in the WebView instead of
        // handing it to that app.
        browsers = new HashSet<String>(Arrays.asList(
                "android",
                "com.android.chrome",
                "org.mozilla.firefox",
                "com.sec.android.app.sbrowser",
                "com.opera.browser",
                "com.microsoft.emmx",
                "com.brave.browser",
                "com.dolphin.browser",
                "com.vivaldi.browser"
        ));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the String overload is overridden, and every navigation decision goes through
        // shouldOverride.
        return shouldOverride(view, url);
    }

    /**
     * The reviver, returning the info that interfaces are removed.
     */
    private class Reviver {

        @JavascriptInterface
        public boolean revive() {
            // Reads the current value of the outer removedInterfaces, which is true while this
            // object is exposed.
            return removedInterfaces;
        }
    }
}
