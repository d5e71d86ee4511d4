/*
 * Extends WebView so that a page can reach Android features through JavaScript interface objects
 * and receive system broadcasts as DOM CustomEvents. The constructors call extractAttrs before
 * init, because init reads the start URL, progress bar name and swipe layout name that
 * extractAttrs stores. The object "_JSWebView_" is always attached. The objects gathered in
 * trustedIfs are attached by loadUrl only for file:, content: and about: URLs, and are removed for
 * any other scheme. Attaching to a window registers the broadcast receivers and detaching
 * unregisters them. A debug console receiver evaluates script sent to it by broadcast and
 * broadcasts the result back.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedWebView extends WebView {

  public static final String CM_MESSAGE = "message";
  public static final String CM_SOURCE = "source";
  public static final String CM_LINE_NUMBER = "line";
  public static final String CM_PACKAGE = "package";
  public static final String BROADCAST_CONSOLE_MESSAGE =
      "com.norteren.ablib.CONSOLE_MESSAGE";

  /**
   * Set only from the JSON form of the text attribute. optString without a fallback returns "" for
   * a missing key, so after JSON parsing this is non-null even when the key is absent.
   */
  private String loadProgressBar;
  private String swipeRefreshLayout;

  public AdvancedWebView(Context context) {
    super(context);
    init();
  }

  public AdvancedWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    extractAttrs(attrs);
    init();
  }

  public AdvancedWebView(
      Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    extractAttrs(attrs);
    init();
  }

  static {
    // Runs once when the class loads, so it comes before any instance is built, and it applies to
    // every instance in the process.
    CookieManager.setAcceptFileSchemeCookies(true);
  }

  /**
   * Set by startTrustedMode and cleared by stopTrustedMode. The bridge methods
   * registerForBroadcast, unregisterForBroadcast, send, setIgnoreSslErrors and
   * setAllowExternalURLs return early while it is false.
   */
  private boolean isTrusted = false;

  /**
   * The flag makes repeat calls do nothing. Each trustedIfs entry is attached under its map key.
   * loadUrl calls this before super.loadUrl, so the page it then loads can use the objects.
   */
  public void startTrustedMode() {
    if (isTrusted)
      return;
    isTrusted = true;
    for (String name : trustedIfs.keySet()) {
      addJavascriptInterface(trustedIfs.get(name), name);
    }
  }

  /**
   * Removes the same names that startTrustedMode added. The objects stay in trustedIfs, so a later
   * start attaches the same instances again.
   */
  public void stopTrustedMode() {
    if (!isTrusted)
      return;
    isTrusted = false;
    for (String name : trustedIfs.keySet())
      removeJavascriptInterface(name);
  }

  private boolean rewriteAssetUrls = false;

  public void setRewriteAssetUrls(boolean value) {
    rewriteAssetUrls = value;
  }

  public WebViewClient getWebViewClient() {
    return wvClient;
  }

  public WebChromeClient getWebChromeClient() {
    return wcClient;
  }

  public void setIsEditor(boolean isEditor) {
    this.isEditor = isEditor;
  }

  public void setConsoleId(String id) {
    webId = id;
    setUseConsole(true);
  }


  public void setInputConnectionCreator(InputConnectionCreator icc) {
    this.icCreator = icc;
  }

  public String getArgument() {
    return argument;
  }

  public void setArgument(String arg) {
    this.argument = arg;
  }

  @Override
  public void loadUrl(String url) {
    Log.i("AdvancedWebView", "loadUrl, url=" + url);
    String oldAssetPrefix = "file:///android_asset/";
    if (rewriteAssetUrls) {
      if (url != null && url.startsWith(oldAssetPrefix)) {
        url = "file:///assets/" + url.substring(oldAssetPrefix.length());
      }
    }
    if (url!=null && !url.startsWith("javascript:")) {
      boolean trusted = url.startsWith("file:") || url.startsWith("content:") || url.startsWith("about:");
      if (trusted)
        startTrustedMode();
      else {
        stopTrustedMode();
        wvClient.setAllowExternalURLs(true);
        setBackButtonLogic("useHistoryOrDefault");
      }
    }
    // substring(11) drops the 11 characters of "javascript:", and the rest is evaluated in the
    // current page without navigating. It does not set isUrlLoaded.
    if (url.startsWith("javascript:"))
      evaluateJavascript(url.substring(11), null);
    else
    {
      super.loadUrl(url);
      // Once this is set, onAttachedToWindow will not load the URL from the activity meta-data.
      isUrlLoaded = true;
    }
  }

  /**
   * Stores the URL for getStartURL and then goes through loadUrl, so the asset rewrite and the
   * scheme checks apply to it.
   */
  public void setStartURL(String url) {
    uri = url;
    loadUrl(uri);
  }

  public String getStartURL () {
    return uri;
  }

  private void showErrMsg(String msg) {
    Log.i("AdvancedWebView", msg);
    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
  }

  /**
   * A constructor taking a WebView is preferred and gets this view. If the class has no such
   * constructor, getConstructor throws, ct stays null and the no-argument constructor is used
   * instead. If the constructor exists but fails, ct is non-null and obj is null, so there is no
   * fallback and the result is false. The object is attached directly rather than through
   * trustedIfs, so trusted mode changes leave it in place.
   */
  private boolean addObject(String name, String className) {
    try {
      Class<?> cls = Class.forName(className);

      Object obj;
      Constructor ct = null;
      try {
        ct = cls.getConstructor(WebView.class);
        obj = ct.newInstance(this);
      } catch (Throwable e) {
        obj = null;
      }

      if (ct == null)
        obj = cls.newInstance();
      if (obj != null) {
        addJavascriptInterface(obj, name);
        return true;
      }
    }
    catch (Throwable e) {
      Log.e("AdvancedWebView", "addInterface", e);
    }
    return false;
  }


  public interface OnTitleChangeListener {
    public void onTitleChanged(WebView wv, String title);
  }

  /**
   * Any value other than "fireEvent", "useHistory" or "useHistoryOrDefault" makes onKeyDown pass
   * the back key to the superclass.
   */
  private boolean isUrlLoaded = false;
  private String uri;
  private String webId;
  private String argument;
  /**
   * Set by extractAttrs, by both setBackButtonLogic methods, and reset by loadUrl on each
   * non-local URL.
   */
  private String backButtonLogic = "useHistoryOrDefault";
  /**
   * Although the default is true, setUseConsole forces it to false whenever webId is null.
   */
  private boolean useConsole = true;
  private boolean useLog = true;
  /**
   * Non-null only while the console receiver is registered, so it doubles as the registration
   * flag.
   */
  private BroadcastReceiver consoleRequestReceiver;
  private boolean attached = false;
  private JSONObject imeInfo;
  private boolean isEditor = false;

  private boolean noInputConnection = false;

  private boolean clearOnDetach = false;

  private WVClient wvClient;
  private WCClient wcClient;
  private OnTitleChangeListener onTitleChangeListener;
  private InputConnectionCreator icCreator;
  /**
   * Holds a style resource id set by the bridge method setAlertTheme. It stays 0 until a theme
   * name is found.
   */
  int alertThemeId;
  private boolean inActionMode = false;
  private boolean sendDebug = false;



  private void extractAttrs(AttributeSet attrs) {
    String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
    if (text != null) {
      if (text.startsWith("{")) {
        try {
          JSONObject obj = new JSONObject(text);
          // The null fallback keeps uri null when the key is missing, so init then loads nothing.
          uri = obj.optString("url", null);

          boolean zoom = obj.optBoolean("zoom", false);
          if (zoom) {
            WebSettings ws = this.getSettings();
            ws.setBuiltInZoomControls(true);
            ws.setDisplayZoomControls(false);
          }

          String backButton = obj.optString("backButton", null);
          Log.i("AdvancedWebView", "backButton=" + backButton);
          if (backButton != null)
            backButtonLogic = backButton;

          clearOnDetach = obj.optBoolean("clearOnDetach", false);
          loadProgressBar = obj.optString("loadProgressBar");
          swipeRefreshLayout = obj.optString("swipeRefreshLayout");
        } catch (Throwable ex) {
          Log.e("AdvancedWebView", "error", ex);
        }
      } else
        uri = text;
    }
  }

  /**
   * Builds both clients and wires them up, sets up an optional pull-to-refresh layout, applies the
   * WebSettings, and attaches _JSWebView_. It fills trustedIfs and loads uri last, once everything
   * it needs is in place.
   */
  private void init() {
    final Context context = getContext();
    final Activity activity = Utils.toActivity(context);
    wvClient = new WVClient(context);
    wcClient = new WCClient(this);

    if (loadProgressBar != null)
      wcClient.setLoadProgressBar(loadProgressBar);

    if (swipeRefreshLayout != null) {
      final Resources r = context.getResources();
      // getIdentifier returns 0 for an unknown name or for the "" that optString gives, so no
      // refresh wiring happens in those cases.
      int resId = r.getIdentifier(swipeRefreshLayout, "id", context.getPackageName());
      if (resId > 0) {
        final int layoutId = resId;
        // The lookup is posted so that it runs after construction. It uses findViewById on the
        // activity, so the layout must be found there rather than among this view's children.
        post(new Runnable() {
          @Override
          public void run() {
            final View view = activity.findViewById(layoutId);
            if (view == null) {
              Log.e("AdvancedWebView", "View not found for " + swipeRefreshLayout);
            } else {
              // SwipeRefreshLayout is reached by reflection, so the support library is optional
              String clsLayoutName = "androidx.swiperefreshlayout.widget.SwipeRefreshLayout";
              final Class clsLayout;
              try {
                clsLayout = Class.forName(clsLayoutName);
              } catch (ClassNotFoundException ex) {
                Log.e("AdvancedWebView", "error", ex);
                return;
              }
              String clsListenerName = "androidx.swiperefreshlayout.widget.SwipeRefreshLayout$OnRefreshListener";
              Class clsListener;
              try {
                clsListener = Class.forName(clsListenerName);
              } catch (ClassNotFoundException ex) {
                Log.e("AdvancedWebView", "error", ex);
                return;
              }
              Method setOnRefreshListener;
              try {
                setOnRefreshListener = clsLayout.getMethod("setOnRefreshListener", clsListener);
              } catch (NoSuchMethodException ex) {
                Log.e("AdvancedWebView", "error", ex);
                return;
              }
              // Implements OnRefreshListener through a dynamic proxy. A pull to refresh calls
              // onRefresh, which reloads this view. Any other method call returns null.
              InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                  if (method.getName().equals("onRefresh")) {
                    AdvancedWebView.this.reload();
                  }
                  return null;
                }
              };
              Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{clsListener}, handler);
              try {
                setOnRefreshListener.invoke(view, proxy);
              } catch (Throwable ex) {
                Log.e("AdvancedWebView", "error", ex);
                return;
              }
              // Ends the refresh spinner when a page finishes loading. Without this, the indicator
              // started by the pull gesture would keep spinning.
              wvClient.addPageListener(new WVClient.OnPageChangeListener() {
                @Override
                public void onPageLoadStarted(WebView wv, String url) {
                }

                @Override
                public void onPageLoadFinished(WebView wv, String url) {
                  try {
                    Method m = clsLayout.getMethod("setRefreshing", boolean.class);
                    m.invoke(view, false);
                  } catch (Throwable ex) {
                    Log.e("AdvancedWebView", "error", ex);
                  }
                }
              });
            }
          }
        });
      }
    }

    // Derives the console id from the view's resource id. For example, a view declared as
    // @+id/main_web gets the webId "main_web".
    int id = getId();
    if (id > 0) {
      final Resources r = context.getResources();
      webId = r.getResourceEntryName(id);
    }

    // sendDebug is checked by registerConsole, sendEventToConsole and onConsoleMessage, so in a
    // release build no console traffic happens at all.
    if (!TheApplication.isRelease(context))
      sendDebug = true;

    setWebViewClient(wvClient);
    setWebChromeClient(wcClient);

    // Turns on JavaScript and DOM storage, allows file access, including script in file: pages
    // reading other file: and other-origin content, and lets media play without a user gesture.
    WebSettings webSettings = getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setAllowFileAccessFromFileURLs(true);
    webSettings.setAllowUniversalAccessFromFileURLs(true);
    webSettings.setMediaPlaybackRequiresUserGesture(false);

    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

    setBackgroundColor(Color.TRANSPARENT);

    // This is the only interface attached on every page. initTrustedIfs just fills a map, and its
    // objects appear only when loadUrl calls startTrustedMode.
    addJavascriptInterface(jsWebView, "_JSWebView_");
    initTrustedIfs();

    setDownloadListener(new SimpleDownloadListener(this));

    if (uri != null) {
      // webview has its own content data
      setStartURL(uri);
    }
  }

  /**
   * Maps each JavaScript global name to its object. It is filled once during construction and
   * attached or removed as a whole group.
   */
  private HashMap<String, Object> trustedIfs = new HashMap<>();

  /**
   * The JavaScript name comes from the simple class name. For example,
   * "com.norteren.support7.JSDialog" is stored as "_JSDialog_". A missing class or a failing
   * WebView constructor is only logged, so optional modules can be left out of the build.
   */
  private void initOptionalIF(String clName) {
    try {
      Class cls = Class.forName(clName);
      Constructor co = cls.getConstructor(WebView.class);
      Object obj = co.newInstance(this);
      String iname = "_" + cls.getSimpleName() + "_";
      trustedIfs.put(iname, obj);
    } catch (ClassNotFoundException e) {
      Log.i("AdvancedWebView", "Class not found: " + clName);
    } catch (Throwable ex) {
      Log.i("AdvancedWebView", "Could not initialize interface for class "
        + clName + "type: " + ex.getClass().getName()
        + ", message: " + ex.getMessage());
    }
  }

  /**
   * Returns null unless the hosting activity implements JSActivityProvider.
   */
  protected JSActivity getJSActivity() {
    Context context = getContext();
    Activity activity = Utils.toActivity(context);
    if (activity instanceof JSActivityProvider) {
      return (JSActivity) ((JSActivityProvider) activity).getJSActivity();
    }
    return null;
  }

  /**
   * This runs from the constructors, so allowTrustedInterfaces is read before any caller could
   * change it with setAllowTrustedInterfaces.
   */
  private void initTrustedIfs() {
    if (allowTrustedInterfaces) {
      trustedIfs.put("_JSReflect_", new JSReflect(this));
      trustedIfs.put("_JSFiles_", new JSFiles(this));
      trustedIfs.put("_JSNetwork_", new JSNetwork(this));
      trustedIfs.put("_JSToast_", new JSToast(this));
      trustedIfs.put("_JSBitmaps_", new JSBitmaps(this));
      trustedIfs.put("_JSAlarm_", new JSAlarm(this));
      trustedIfs.put("_JSClipboard_", new JSClipboard(this));
      trustedIfs.put("_JSDownload_", new JSDownload(this));
      trustedIfs.put("_JSLocation_", new JSLocation(this));
      trustedIfs.put("_JSLog_", new JSLog(this));
      trustedIfs.put("_JSSensors_", new JSSensors(this));
      trustedIfs.put("_JSVibrator_", new JSVibrator(this));

      initOptionalIF("com.norteren.support7.JSDialog");
      initOptionalIF("com.norteren.jsadmob.JSAdmob");
      initOptionalIF("com.norteren.support4.JSBitmaps4");
      initOptionalIF("com.norteren.support4.JSViewPager");
      initOptionalIF("com.norteren.support4.JSFileProvider");
      initOptionalIF("com.norteren.support4.JSNotification");
      initOptionalIF("com.norteren.jsfirebase.JSFirebase");
      initOptionalIF("com.norteren.jsgoogleauth.JSGoogleAuth");
      initOptionalIF("com.norteren.ab.easy.JSControl");

      Context context = getContext();
      Activity activity = Utils.toActivity(context);
      if (activity instanceof JSActivityProvider) {
        Object obj = ((JSActivityProvider) activity).getJSActivity();
        if (obj == null)
          Log.i("AdvancedWebView", "Null object returned by getJSActivity()");
        // The entry is stored even when getJSActivity returned null.
        trustedIfs.put("_JSActivity_", obj);
      } else
        Log.i("AdvancedWebView", "Activity does not implement JSActivityProvider");
    }
  }

  /**
   * The JSON maps JavaScript names to class names, for example {"_Foo_":"com.example.Foo"}, and
   * each pair goes through addObject. It stops at the first class that fails with
   * IllegalArgumentException, and entries added before that stay attached.
   */
  public void addInterfaces(String json)
      throws JSONException {
    JSONObject jo = new JSONObject(json);
    Iterator<String> keys = jo.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      String cname = jo.getString(key);
      if (!addObject(key, cname))
        throw new IllegalArgumentException(
            "failed to add interface '" + key + "'");
    }
  }

  /**
   * The null callback means the script's result is discarded.
   */
  public void evaluate(String js) {
    evaluateJavascript(js, null);
  }

  /**
   * The detail text is spliced in as JavaScript source, so it must be an expression such as JSON
   * text. For example, ("backButtonPressed","{}") dispatches new CustomEvent('backButtonPressed',
   * {detail:{}}), through document.dispatchCustomEvent when the page defines it and through
   * document.dispatchEvent otherwise. Posting moves the evaluation onto the UI thread, so
   * broadcast receivers and bridge threads can call this.
   */
  public void fireEvent(String eventName, String detail) {
    Log.i("AdvancedWebView", "firing event, name=" + eventName + ", detail=" + detail);
    String callParams = "new CustomEvent('" + eventName + "', {detail:" + detail + "})";
    String funcBody = "if(document.dispatchCustomEvent) document.dispatchCustomEvent("
        + callParams + "); " +
        "else document.dispatchEvent(" + callParams + ");";
    final String js = "(function(){" + funcBody + "})()";
    post(new Runnable() {
      @Override
      public void run() {
        evaluate(js);
      }
    });
  }

  /**
   * Builds the same script as fireEvent but evaluates it on the caller's thread with no post, so
   * the caller must already be on the UI thread.
   */
  public void fireEventNow(String eventName, String detail) {
    Log.i("AdvancedWebView", "firing event now, name=" + eventName + ", detail=" + detail);
    String callParams = "new CustomEvent('" + eventName + "', {detail:" + detail + "})";
    String funcBody = "if(document.dispatchCustomEvent) document.dispatchCustomEvent("
        + callParams + "); " +
        "else document.dispatchEvent(" + callParams + ");";
    final String js = "(function(){" + funcBody + "})()";
    evaluate(js);
  }

  /**
   * Sends the page a "JavaException" event whose detail holds the type, message, toString and
   * printed stack trace. A failure while building the event is only logged.
   */
  public void fireJavaExceptionEvent(Throwable ex) {
    try {
      Log.e("AdvancedWebView", "error", ex);
      JSONObject jo = new JSONObject();
      jo.put("type", ex.getClass().getName());
      jo.put("message", ex.getMessage());
      jo.put("error", ex.toString());
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      ex.printStackTrace(pw);
      jo.put("stack", sw.toString());
      fireEvent("JavaException", jo.toString());
    } catch (Throwable e) {
      Log.e("AdvancedWebView", "error", e);
    }
  }

  /**
   * A null webId overrides the argument, so the console stays off until an id exists. A receiver
   * is registered here only while attached. Otherwise onAttachedToWindow registers it through
   * register, and registerConsole also requires sendDebug.
   */
  public void setUseConsole(boolean useConsole) {
    if (this.webId == null)
      useConsole = false;
    this.useConsole = useConsole;
    if (useConsole) {
      if (consoleRequestReceiver == null && attached)
        registerConsole();
    } else {
      if (consoleRequestReceiver != null) {
        getContext().unregisterReceiver(consoleRequestReceiver);
        consoleRequestReceiver = null;
      }
    }
  }

  public void setUseLog(boolean useLog) {
    this.useLog = useLog;
  }

  public void setAllowedHosts(String[] hosts) {
    wvClient.setAllowedHosts(hosts);
  }

  public void addPageListener(WVClient.OnPageChangeListener l) {
    wvClient.addPageListener(l);
  }

  public void removePageListener(WVClient.OnPageChangeListener l) {
    wvClient.removePageListener(l);
  }

  public void onTitleChanged(String title) {
    if (onTitleChangeListener != null)
      onTitleChangeListener.onTitleChanged(this, title);
  }

  public void setOnTitleChangeListener(OnTitleChangeListener l) {
    this.onTitleChangeListener = l;
  }

  /**
   * A view without a resource id gets a generated id from the JSActivity. For example, getNextId
   * returning 3 gives "ID_3". This happens before register, so registerConsole can see the id.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    JSActivity jsa = getJSActivity();
    if (webId == null && jsa != null) {
      int nextId = jsa.getNextId();
      webId = "ID_" + nextId;
    }

    register();
    attached = true;
    Log.i("AdvancedWebView", "onAttachedToWindow, isUrlLoaded=" + this.isUrlLoaded);
    // If nothing has been loaded yet, the activity's <meta-data android:name="URL"> is used as the
    // start URL. Any lookup failure is ignored, which leaves the view blank.
    if (!isUrlLoaded) {
      try {
        Activity act = Utils.toActivity(getContext());
        ActivityInfo ai = act.getPackageManager().getActivityInfo(act.getComponentName(), PackageManager.GET_META_DATA);
        if (ai.metaData != null) {
          String url = ai.metaData.getString("URL");
          Log.i("AdvancedWebView", "onAttachedToWindow, url=" + url);
          if (url != null)
            setStartURL(url);
        }
      } catch (Throwable ex) {
      }
    }
    Log.i("AdvancedWebView", "attached to window, url=" + this.uri);
  }

  @Override
  protected void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);
    Log.i("AdvancedWebView", "onSizeChanged, w=" + w + ", h=" + h);
  }

  /**
   * Unregistering is paired with the register call in onAttachedToWindow. super.loadUrl skips this
   * class's loadUrl, so clearing the page leaves trusted mode and isUrlLoaded as they were.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    unregister();
    attached = false;
    if (clearOnDetach)
      super.loadUrl("about:blank");
  }

  /**
   * Listens on an action built from the package and webId, for example
   * "com.norteren.ablib.CONSOLE_REQUEST/com.example.app/main_web". The "js" extra is quoted and
   * evaluated through a javascript: URL. The result, converted with String(), comes back through
   * _JSWebView_.consoleRequestResult.
   */
  private void registerConsole() {
    if (this.webId != null && useConsole && sendDebug) {
      Context context = getContext();
      IntentFilter crFilter = new IntentFilter("com.norteren.ablib.CONSOLE_REQUEST" + "/" + context.getPackageName() + "/" + webId);
      consoleRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (AdvancedWebView.this.webId == null)
            return;
          String js = intent.getStringExtra("js");
          String jss = toJSString(js);
          String url = "javascript:_JSWebView_.consoleRequestResult(" + jss + ",String(eval(" + jss + ")));";
          AdvancedWebView.this.loadUrl(url);
        }
      };
      // From API 33, registerReceiver needs an explicit export flag. This one lets broadcasts from
      // other packages reach the receiver.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(consoleRequestReceiver, crFilter, Context.RECEIVER_EXPORTED);
      } else {
        context.registerReceiver(consoleRequestReceiver, crFilter);
      }
      sendEventToConsole("attach");
    }
  }

  /**
   * Actions asked for by the page. The set survives detaching, and register rebuilds the filter
   * from it on every attach.
   */
  private final HashSet<String> receivers = new HashSet<>();

  /**
   * The main receiver is registered even when the set is empty. unregister removes it without a
   * check, so register and unregister must stay paired.
   */
  private void register() {
    IntentFilter filter = new IntentFilter();
    for (String action : receivers) {
      filter.addAction(action);
      Log.i("AdvancedWebView", "Registering for action=" + action);
    }
    final Context context = getContext();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    } else {
      context.registerReceiver(receiver, filter);
    }

    registerConsole();
  }

  private void unregister() {
    final Context context = getContext();
    context.unregisterReceiver(receiver);
    if (consoleRequestReceiver != null) {
      try {
        context.unregisterReceiver(consoleRequestReceiver);
      } catch (Throwable ex) {
      }
      consoleRequestReceiver = null;
      sendEventToConsole("detach");
    }
  }


  private void sendEventToConsole(String event) {
    if (useConsole && webId != null && sendDebug) {
      Console.getInstance(getContext()).output(webId, "event", 0, event);
    }
  }

  /**
   * An IntentFilter is fixed at registration, so a change to receivers takes effect only by
   * unregistering and registering again.
   */
  private void reregister() {
    unregister();
    register();
  }

  /**
   * Wraps the text in single quotes and escapes single quotes inside it. For example, it's becomes
   * 'it\'s'.
   */
  private String toJSString(String str) {
    return '\'' + str.replace("'", "\\'") + '\'';
  }

  /**
   * Escapes both quote characters with a backslash. For example, a'b"c becomes a\'b\"c.
   */
  private String escapeQuotes(String str) {
    return str.replace("'", "\\'").replace("\"", "\\\"");
  }

  /**
   * The first log line is always written. useLog only controls the second, shorter one. Forwarding
   * to Console needs the same three conditions as the other console output.
   */
  public void onConsoleMessage(ConsoleMessage consoleMessage) {
    Log.i("AdvancedWebView",
        "Console message: src=" + consoleMessage.sourceId() +
            ", line=" + consoleMessage.lineNumber() + ". message=" +
            consoleMessage.message());

    if (useLog) {
      Log.i("AdvancedWebView",
          "Console message:" +
              consoleMessage.sourceId() +
              ":" + consoleMessage.lineNumber() +
              ": " + consoleMessage.message());
    }

    if (useConsole && webId != null && sendDebug) {
      Console.getInstance(getContext()).output(
          webId, consoleMessage.sourceId(),
          consoleMessage.lineNumber(), consoleMessage.message());
    }
  }

  public void setBackButtonLogic(String logic) {
    backButtonLogic = logic;
  }

  /**
   * "fireEvent" hands the back key to the page and consumes it. "useHistory" consumes it even with
   * no history, so the key never reaches the activity. "useHistoryOrDefault" returns false when
   * there is no history, so the activity's default handling runs.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Log.i("AdvancedWebView",
          "Back Button, backButtonLogic=" + backButtonLogic + ", canGoBack=" + canGoBack());

      if ("fireEvent".equals(backButtonLogic)) {
        fireEvent("backButtonPressed", "{}");
        return true;
      }

      if ("useHistory".equals(backButtonLogic)) {
        if (canGoBack())
          goBack();
        return true;
      }

      if ("useHistoryOrDefault".equals(backButtonLogic)) {
        if (canGoBack()) {
          goBack();
          return true;
        } else return false;
      }
      return super.onKeyDown(keyCode, event);
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Only the keys present in imeInfo override outAttrs. With noInputConnection set, the attributes
   * are still written but no connection is returned.
   */
  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    if (imeInfo != null) {
      if (imeInfo.has("imeOptions"))
        outAttrs.imeOptions = imeInfo.optInt("imeOptions", 0);
      if (imeInfo.has("inputType"))
        outAttrs.inputType = imeInfo.optInt("inputType", 0);
      if (imeInfo.has("actionId"))
        outAttrs.actionId = imeInfo.optInt("actionId", 0);
      if (imeInfo.has("actionLabel"))
        outAttrs.actionLabel = imeInfo.optString("actionLabel", null);
    }
    if (noInputConnection)
      return null;
    return super.onCreateInputConnection(outAttrs);
  }

  /**
   * Turns each received intent into JSON with action, flags and, when present, data, type and
   * extras. It then fires a page event named after the action, so a page that registered
   * "android.intent.action.BATTERY_LOW" listens for an event of that exact name.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        String action = intent.getAction();
        JSONObject jo = new JSONObject();
        jo.put("action", action);
        Uri data = intent.getData();
        if (data != null) {
          jo.put("data", data.toString());
        }
        String type = intent.getType();
        if (type != null) {
          jo.put("type", type);
        }
        jo.put("flags", intent.getFlags());

        Bundle b = intent.getExtras();
        if (b != null) {
          JSONObject extras = Utils.bundleToJSONObject(b);
          jo.put("extras", extras);
        }
        fireEvent(action, jo.toString());
      } catch (Throwable ex) {
        Log.e("AdvancedWebView", "error", ex);
      }
    }
  };

  /**
   * Passes every call through to the given callback. It only tracks whether a mode is open, for
   * isInActionMode on the bridge.
   */
  private ActionMode.Callback wrapActionMode(final ActionMode.Callback in) {
    return new ActionMode.Callback() {
      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        inActionMode = true;
        return in.onCreateActionMode(mode, menu);
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return in.onPrepareActionMode(mode, menu);
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return in.onActionItemClicked(mode, item);
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
        in.onDestroyActionMode(mode);
        inActionMode = false;
      }
    };
  }

  @Override
  public boolean onCheckIsTextEditor() {
    if (isEditor)
      return true;
    else
      return super.onCheckIsTextEditor();
  }

  /**
   * A negative value blocks action modes and 2 passes the callback through unwrapped. Values above
   * 2 are changed to TYPE_PRIMARY on the next start, and the change is stored. 0 and 1 are used as
   * the mode type.
   */
  private int actionModeType = ActionMode.TYPE_FLOATING;

  @Override
  public ActionMode startActionMode(ActionMode.Callback callback, int type) {
    if (actionModeType < 0)
      return null;
    // 2 passes the callback through unwrapped with the requested type
    if (actionModeType == 2)
      return super.startActionMode(callback, type);
    // For example, after setActionModeType(5) the first start stores TYPE_PRIMARY, and every later
    // start uses it until the page sets a new value.
    if (actionModeType > 1)
      actionModeType = ActionMode.TYPE_PRIMARY;
    return super.startActionMode(wrapActionMode(callback), actionModeType);
  }

  /**
   * This overload only checks for a negative type. Otherwise it always wraps the callback and
   * ignores the stored type.
   */
  @Override
  public ActionMode startActionMode(final ActionMode.Callback callback) {
    if (actionModeType < 0)
      return null;
    return super.startActionMode(wrapActionMode(callback));
  }

  @Override
  protected void onCreateContextMenu(ContextMenu menu) {
    super.onCreateContextMenu(menu);
    fireEvent("createContextMenu", "{}");
  }

  public void setAllowTrustedInterfaces(boolean value) {
    allowTrustedInterfaces = value;
  }

  private boolean allowTrustedInterfaces = true;

  /**
   * Its methods are called from page script on a thread other than the UI thread. Methods that
   * touch the view post a Runnable, while the setters write fields directly.
   */
  private class JSWebView {
    @JavascriptInterface
    public void clearCache() {
      post(new Runnable() {
        @Override
        public void run() {
          AdvancedWebView.this.clearCache(true);
        }
      });
    }

    @JavascriptInterface
    public void clearHistory() {
      post(new Runnable() {
        @Override
        public void run() {
          AdvancedWebView.this.clearHistory();
        }
      });
    }

    @JavascriptInterface
    public String getPackageName() {
      return getContext().getPackageName();
    }

    @JavascriptInterface
    public boolean isInActionMode() {
      return inActionMode;
    }

    @JavascriptInterface
    public void setAlertTitle(String title) {
      AdvancedWebView.this.wcClient.alertTitle = title;
    }

    /**
     * Has an effect only while isTrusted is set. The action is added and the receiver is rebuilt,
     * after which matching broadcasts reach the page through the outer fireEvent.
     */
    @JavascriptInterface
    public void registerForBroadcast(String action) {
      try {
        if (!isTrusted)
          return;

        AdvancedWebView.this.receivers.add(action);
        AdvancedWebView.this.reregister();
      } catch (Throwable ex) {
      }
    }

    @JavascriptInterface
    public void unregisterForBroadcast(String action) {
      if (!isTrusted)
        return;

      AdvancedWebView.this.receivers.remove(action);
      AdvancedWebView.this.reregister();
    }

    /**
     * The print job is named after the page title, and a null title gives the text "null". The job
     * prints the current page through createPrintDocumentAdapter.
     */
    @JavascriptInterface
    public void print() {
      post(new Runnable() {
        @Override
        public void run() {
          PrintManager printManager = (PrintManager)getContext().getSystemService(Context.PRINT_SERVICE);
          String jobName = "" + getTitle();
          PrintDocumentAdapter printAdapter = createPrintDocumentAdapter(jobName);
          printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        }
      });
    }

    @JavascriptInterface
    public void setIgnoreSslErrors(boolean value) {
      if (!isTrusted)
        return;
      AdvancedWebView.this.wvClient.setIgnoreSslErrors(value);
    }

    /**
     * Looks up a style by name in this package. If it is missing, it returns false and leaves the
     * previous alertThemeId in place.
     */
    @JavascriptInterface
    public boolean setAlertTheme(String name) {
      int id = getContext().getResources().getIdentifier(name,
          "style", getContext().getPackageName());
      if (id <= 0)
        return false;
      alertThemeId = id;
      return true;
    }

    @JavascriptInterface
    public void setCacheMode(final int mode) {
      post(new Runnable() {
        @Override
        public void run() {
          try {
            getSettings().setCacheMode(mode);
          } catch (Throwable ex) {
          }
        }
      });
    }

    /**
     * The parsed object is read the next time onCreateInputConnection runs. Invalid JSON is logged
     * and the previous value is kept.
     */
    @JavascriptInterface
    public void setImeInfo(String json) {
      try {
        imeInfo = new JSONObject(json);
      } catch (JSONException ex) {
        Log.e("AdvancedWebView", "cannot parse json for imeInfo", ex);
      }
    }

    @JavascriptInterface
    public void setIsEditor(boolean value) {
      AdvancedWebView.this.isEditor = value;
    }

    @JavascriptInterface
    public void setNoInputConnection(boolean value) {
      AdvancedWebView.this.noInputConnection = value;
    }

    /**
     * Each JSON value becomes a string extra, so {"n":5} gives extra "n" with the value "5".
     * setPackage limits delivery to this app's own receivers.
     */
    @JavascriptInterface
    public void send(String action, String json) {
      if (!isTrusted)
        return;
      Intent intent = new Intent(action);
      intent.setPackage(getContext().getPackageName());
      try {
        JSONObject jo = new JSONObject(json);
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          intent.putExtra(key, "" + jo.get(key));
        }
        getContext().sendBroadcast(intent);
      } catch (JSONException e) {
        Log.e("AdvancedWebView", "send", e);
      }
    }

    /**
     * Broadcasts the evaluated result together with the source script, webId and package. Nothing
     * is sent once the console is turned off.
     */
    @JavascriptInterface
    public void consoleRequestResult(String js, String value) {
      if (!useConsole)
        return;
      Intent intent = new Intent("com.norteren.ablib.CONSOLE_RESULT");
      intent.putExtra("js", js);
      intent.putExtra("result", value);
      intent.putExtra("webId", webId);
      intent.putExtra("package", getContext().getPackageName());
      getContext().sendBroadcast(intent);
    }

    @JavascriptInterface
    public void setBackButtonLogic(String logic) {
      backButtonLogic = logic;
    }

    @JavascriptInterface
    public void setAllowExternalURLs(boolean allow) {
      if (!isTrusted)
        return;
      wvClient.setAllowExternalURLs(allow);
    }

    @JavascriptInterface
    public void enableZoom(final boolean enable) {
      post(new Runnable() {
        @Override
        public void run() {
          WebSettings ws = AdvancedWebView.this.getSettings();
          ws.setBuiltInZoomControls(enable);
          ws.setDisplayZoomControls(false);
        }
      });
    }

    /**
     * A null id turns the console off. A non-null id turns it on, although setUseConsole still
     * needs the view to be attached to register.
     */
    @JavascriptInterface
    public void setConsoleId(String id) {
      webId = id;
      setUseConsole(id != null);
    }

    @JavascriptInterface
    public void setOutput(boolean console, boolean log) {
      setUseConsole(console);
      setUseLog(log);
    }

    @JavascriptInterface
    public int getErrorCode() {
      return wvClient.getErrorCode();
    }

    @JavascriptInterface
    public String getErrorMessage() {
      return wvClient.getErrorMessage();
    }

    @JavascriptInterface
    public String getFailingUrl() {
      return wvClient.getFailingUrl();
    }

    @JavascriptInterface
    public void resetError() {
      wvClient.resetError();
    }

    /**
     * Ids at or above 0x7f000000 are returned as the full resource name when one exists. Other ids
     * are returned as decimal text, for example "-1" for a view with no id.
     */
    @JavascriptInterface
    public String getId() {
      int id = AdvancedWebView.this.getId();
      if (id >= 0x7f000000) {
        String name = getContext().getResources().getResourceName(id);
        if (name != null)
          return name;
      }
      return "" + id;
    }

    @JavascriptInterface
    public String getArgument() {
      return AdvancedWebView.this.argument;
    }

    @JavascriptInterface
    public void setArgument(String arg) {
      AdvancedWebView.this.argument = arg;
    }

    /**
     * Android's default charset is UTF-8, so for example "é" counts as 2 bytes. null counts as 0.
     */
    @JavascriptInterface
    public int getUTF8Length(String s) {
      if (s == null)
        return 0;
      else
        return s.getBytes().length;
    }

    /**
     * Sends the event to the JSActivity rather than to this page, and does nothing when no
     * JSActivity is provided.
     */
    @JavascriptInterface
    public void fireEvent(String name, String detail) {
      JSActivity jsa = getJSActivity();
      if (jsa != null)
        jsa.fireEvent(name, detail);
    }

    @JavascriptInterface
    public void setActionModeType(int type) {
      actionModeType = type;
    }

    /**
     * Looks up a menu resource by name and opens an action mode through the outer one-argument
     * startActionMode, so a negative actionModeType makes it return null. The menu is inflated
     * after the mode starts, into am.getMenu().
     */
    @JavascriptInterface
    public void startActionMode(final String menuName) {
      post(new Runnable() {
        @Override
        public void run() {
          int id = getResources().getIdentifier(menuName,
              "menu", getContext().getPackageName());
          if (id <= 0) {
            Log.e("AdvancedWebView", "No menu with name '" + menuName + "'");
            return;
          }
          ActionMode am = AdvancedWebView.this.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
              return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
              return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
              int id = item.getItemId();
              String name;
              // A clicked item's resource name loses its package and type prefix. For example,
              // "com.example:id/copy" becomes "copy". Ids without a name are sent as decimal text.
              if (id <= 0)
                name = "" + id;
              else try {
                name = getResources().getResourceName(id);
                name = name.substring(name.indexOf('/') + 1);
              } catch (Resources.NotFoundException ex) {
                name = "" + id;
              }
              JSONObject detail = new JSONObject();
              try {
                detail.put("id", name);
              } catch (JSONException ex) {
              }
              // Inside JSWebView this call resolves to JSWebView.fireEvent, so the click goes to
              // the JSActivity, not to this page. The mode is then closed.
              fireEvent("actionModeItemClicked", detail.toString());
              mode.finish();
              return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
          });
          if (am == null)
            return;
          am.getMenuInflater().inflate(id, am.getMenu());
        }
      });
    }
  }

  /**
   * Instance field initializers such as this one, trustedIfs, receivers and receiver run after the
   * superclass constructor and before init, so init can use them.
   */
  private JSWebView jsWebView = new JSWebView();

}
