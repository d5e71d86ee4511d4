/*
 * Connects a host Activity with the JavaScript running in its WebViews. The constructor reads
 * settings from the activity's manifest meta-data, either as one JSON "params" string or as older
 * separate keys, and initActivity later applies them: it sets the content view, configures
 * WebViews and the window, and requests permissions. Methods marked @JavascriptInterface are
 * called from page scripts, so anything that touches views is reposted with runOnUiThread.
 * Lifecycle callbacks, activity results, configuration changes, menu clicks and dialog dismissals
 * flow back to the pages as named JSON events, which fireEvent delivers to every WebView under the
 * content view. The menu is shared state: updateMenu merges script-supplied JSON into jsonMenu and
 * invalidates the menu, and onPrepareOptionsMenu then applies that JSON to the matching items.
 */
package com.norteren.ab;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.SearchView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to a single Activity. Besides relaying events, it can serve as an
 * uncaught-exception handler that writes the stack trace to a file and finishes the activity.
 */
public class JSActivity implements Thread.UncaughtExceptionHandler, ActivityEventListener {
  /**
   * Set only by the old-style meta-data path. When it is null and no layout is given,
   * setupDefaultLayout loads the bundled init.html asset.
   */
  protected String theURL;
  /**
   * When non-null, initActivity wraps this array as {"instructions": [...]} and passes it to an
   * EventMonitor on the content view.
   */
  protected JSONArray eventHandlers;
  protected JSONObject menuActions;
  /**
   * A value of 0 means no layout resource was resolved, so initActivity builds a single
   * full-screen WebView instead.
   */
  protected int layoutId;
  /**
   * A value of 0 makes onCreateOptionsMenu return false, so the activity shows no options menu.
   */
  protected int menuId;
  protected boolean allowZoom;
  protected boolean hideTitle;
  protected boolean showWhenLocked;
  protected boolean keepScreenOn;
  protected boolean hideNavigation;
  /**
   * When true, activity pause and resume also call onPause and onResume on every WebView in the
   * content tree.
   */
  protected boolean pauseWebViews;
  protected boolean requestPermissionsOnStart;
  private Activity activity;
  /**
   * Starts at 0 and is pre-incremented, so the first getNextId call returns 1.
   */
  private int idCounter = 0;
  public final int REQUEST_PERMISSIONS_RC = 31001;

  /**
   * Callback used by walkViews, which calls it for every view in a tree, parents before children.
   */
  public static interface ViewHandler {
    public void onView(View v);
  }

  /**
   * Callback used by visitWebViews, which calls it only for WebView instances.
   */
  public static interface WebViewVisitor {
    public void visit(WebView wv);
  }

  /**
   * Depth-first, pre-order walk. The root itself is passed to the handler, and every ViewGroup is
   * descended into, including a WebView's own children, unlike visitWebViews.
   */
  public void walkViews(View rootView, ViewHandler vh) {
    vh.onView(rootView);
    if (rootView instanceof ViewGroup) {
      ViewGroup root = (ViewGroup)rootView;
      int n = root.getChildCount();
      for (int i = 0; i < n; i++) {
        walkViews(root.getChildAt(i), vh);
      }
    }
  }

  /**
   * Searches only the descendants of vg, never vg itself. Each child is tested before its subtree
   * is searched, so the first match in pre-order wins. Subclasses of t match too. Returns null
   * when nothing matches.
   */
  public View findViewByType(ViewGroup vg, Class t) {
    int n = vg.getChildCount();
    for (int i = 0; i < n; i++) {
      View v = vg.getChildAt(i);
      if (t.isAssignableFrom(v.getClass())) {
        return v;
      }
      if (v instanceof ViewGroup) {
        v = findViewByType((ViewGroup)v, t);
        if (v != null) return v;
      }
    }
    return null;
  }

  /**
   * parseParams runs here, so every setting is filled before initActivity reads it. The listener
   * is registered only when the activity implements ActivityEventProvider; otherwise nothing here
   * hooks the lifecycle callbacks below.
   */
  public JSActivity(Activity activity) {
    this.activity = activity;
    if (activity instanceof ActivityEventProvider) {
        ((ActivityEventProvider)activity).addActivityEventListener(this);
    }
    parseParams();
  }

  /**
   * A WebView's context may be a wrapper around the activity, so the loop unwraps getBaseContext
   * until it reaches a JSActivityProvider. It returns null when the chain ends at a context that
   * is neither a provider nor a wrapper.
   */
  public static JSActivity fromWebView(WebView w) {
    Context c = w.getContext();
    while (!(c instanceof JSActivityProvider) && c instanceof ContextWrapper) {
      c = ((ContextWrapper)c).getBaseContext();
    }
    if (c instanceof JSActivityProvider) {
      JSActivityProvider p = (JSActivityProvider)c;
      return (JSActivity)p.getJSActivity();
    }
    else {
			return null;
    }
  }

  public Activity getActivity() {
    return activity;
  }

  /**
   * Creates one WebView as the whole content view. A null url falls back to the bundled init.html
   * asset.
   */
  protected void setupDefaultLayout(String url) {
    WebView webView = new WebView(activity);
    String s = (url==null)?"file:///android_asset/init.html":url;
    activity.setContentView(webView);
    webView.loadUrl(s);
  }

  /**
   * Reads every permission the package declares, keeps only those not yet granted, and asks for
   * all of them in a single request; nothing is requested when all are already granted. Any
   * Throwable is logged, so a failure here never interrupts initActivity.
   */
  private void requestPermissions() {
      try {
          PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
          String[] requested = pi.requestedPermissions;
          if (requested != null) {
              ArrayList<String> permsToRequest = new ArrayList();
              Log.i("JSActivity", "permissions: "+requested.length);
              for (int i = 0; i < requested.length; i++) {
                  String perm = requested[i];
                  if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                      permsToRequest.add(perm);
                      Log.i("JSActivity", "Need to request: "+perm);
                  }
                  else {
                      Log.i("JSActivity", "Already granted: "+perm);
                  }
              }
              if (permsToRequest.size() != 0) {
                  Log.i("JSActivity", "Requesting "+permsToRequest.size()+" permissions");
                  String[] perms = permsToRequest.toArray(new String[permsToRequest.size()]);
                  activity.requestPermissions(perms, REQUEST_PERMISSIONS_RC);
              }
          }
          else {
              Log.i("JSActivity", "no permissions required");
          }
      }
      catch (Throwable ex) {
          Log.e("JSActivity", "error", ex);
      }
  }

  /**
   * Reads the fields that parseParams filled, so it relies on the constructor having run. The
   * content view is set first because both the zoom walk and EventMonitor look up
   * android.R.id.content.
   */
  public void initActivity() {
    if (layoutId==0) {
      setupDefaultLayout(theURL);
    } else {
      activity.setContentView(layoutId);
    }
    if (allowZoom) {
      // Only WebViews present at this moment get built-in zoom; WebViews added later, for example
      // through inflateView, are not changed.
      walkViews(activity.findViewById(android.R.id.content), new ViewHandler() {
        @Override
        public void onView(View v) {
          if (v instanceof WebView) {
            ((WebView)v).getSettings().setBuiltInZoomControls(true);
          }
        }
      });
    }
    if (hideTitle) {
      ActionBar ab = activity.getActionBar();
      if (ab!=null) ab.setDisplayShowTitleEnabled(false);
    }
    if (showWhenLocked) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
    if (keepScreenOn) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    if (requestPermissionsOnStart) {
        requestPermissions();
    }
    if (eventHandlers != null) {
      try {
        // Any failure while building the wrapper JSON or the EventMonitor is logged and skipped,
        // and the rest of the activity still runs.
        new EventMonitor(activity.findViewById(android.R.id.content), new JSONObject().put("instructions", eventHandlers));
      } catch (Throwable ex) {
        Log.e("JSActivity", "eventHandlers", ex);
      }
    }
  }

	/**
	 * A null ref returns 0, the same value getIdentifier gives for an unknown name, so both cases
	 * fall back to the defaults; for example, a layoutId of 0 leads to the default WebView layout.
	 */
	private int resolve(String ref, String type) {
		if (ref == null) return 0;
        int id = activity.getResources().getIdentifier(ref, type, activity.getPackageName());
        Log.i("JSActivity", "Resolved @"+type+"/"+ref+" to "+id);
		return id;
	}

  /**
   * Example: a params value of {"layout":"main","hideTitle":true} sets layoutId to the id of
   * R.layout.main and hideTitle to true, and leaves every other flag false. The JSON form never
   * sets theURL or allowZoom. A malformed params string fails in the JSONObject constructor, so
   * every field keeps its default, and a NameNotFoundException also leaves the defaults.
   */
  private void parseParams() {
    try {
        ActivityInfo ai = activity.getPackageManager().getActivityInfo(
                activity.getComponentName(), PackageManager.GET_META_DATA);
        if (ai.metaData != null) {
            String params = ai.metaData.getString("params");
    		if (params != null) {
                Log.i("JSActivity", "got params: "+params);
                try {
                    JSONObject p = new JSONObject(params);
                    String layoutName = p.optString("layout", null);
                    if (layoutName != null) {
                        layoutId = resolve(layoutName, "layout");
                    } else Log.i("JSActivity", "No layout!");
                    String menuName = p.optString("menu", null);
                    if (menuName != null) {
						menuId = resolve(menuName, "menu");
                    }
					hideTitle = p.optBoolean("hideTitle", false); 
					showWhenLocked = p.optBoolean("showWhenLocked", false); 
					keepScreenOn = p.optBoolean("keepScreenOn", false); 
					hideNavigation = p.optBoolean("hideNavigation", false);
					pauseWebViews = p.optBoolean("pauseWebViews", false);
                    requestPermissionsOnStart = p.optBoolean("requestPermissionsOnStart", false);
					eventHandlers = p.optJSONArray("eventHandlers"); 
					menuActions = p.optJSONObject("menuActions"); 
				} catch (JSONException ex) {
                    Log.e("JSActivity", "error", ex);
				}
    		} else {
                // In the old style, allowZoom is true only for the exact string "yes", and
                // hideTitle is true only when showTitle is exactly "no".
                Log.i("JSActivity", "No params, using old-style"); 
				layoutId = resolve(ai.metaData.getString("layout"), "layout");
				menuId = resolve(ai.metaData.getString("menu"), "menu");
				theURL = ai.metaData.getString("URL");
				String sAllowZoom = ai.metaData.getString("allowZoom");
				allowZoom = "yes".equals(sAllowZoom);
				String sShowTitle = ai.metaData.getString("showTitle");
				hideTitle = "no".equals(sShowTitle);
			}
        }
    } catch (PackageManager.NameNotFoundException e) {}
  }

  /**
   * Overrides the meta-data menu. It takes effect the next time the platform calls
   * onCreateOptionsMenu.
   */
  public void setMenuId(int id) {
    this.menuId = id;
  }

  /**
   * A JSON object keyed by menu item id name, whose values hold the properties that updateMenuItem
   * applies. It stays null until the first updateMenu call.
   */
  String jsonMenu;

  public String getJsonMenu() {return jsonMenu;}

  /**
   * A shallow per-item merge. Example: old {"save":{"enabled":false,"title":"Save"}} plus new
   * {"save":{"enabled":true},"open":{"visible":false}} gives
   * {"save":{"enabled":true,"title":"Save"},"open":{"visible":false}}. If either string is not
   * valid JSON, or an update value is not an object, it returns null, and updateMenu stores that
   * null.
   */
  private String mergeMenuUpdates(String oldJson, String newJson) {
    try {
      JSONObject menu = new JSONObject(oldJson);
      JSONObject update = new JSONObject(newJson);
      Iterator<String> keys = update.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        JSONObject oldItem = menu.optJSONObject(key);
        JSONObject newItem = update.getJSONObject(key);
        if (oldItem == null) {
          menu.put(key, newItem);
        }
        else {
          Iterator<String> props = newItem.keys();
          while (props.hasNext()) {
            String prop = props.next();
            // A new value replaces any old value for the same property, while the item's other
            // properties are kept.
            if (oldItem.has(prop)) oldItem.remove(prop);
            oldItem.put(prop, newItem.get(prop));
          }
        }
      }
      return menu.toString();
    }
    catch (JSONException ex) {
      return null;
    }
  }

  @JavascriptInterface
  public int getNextId() {
    ++idCounter;
    return idCounter;
  }

  /**
   * The merge runs on the calling bridge thread, and only the invalidation is posted. Invalidation
   * makes the platform call onPrepareOptionsMenu, which applies jsonMenu. The first call stores
   * json unchanged.
   */
  @JavascriptInterface
  public void updateMenu(final String json) {
    if (jsonMenu != null) jsonMenu = mergeMenuUpdates(jsonMenu, json);
    else jsonMenu = json;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.invalidateOptionsMenu();
      }
    });
  }

  /**
   * Bridge calls arrive off the UI thread, so this method and the similar ones below post their
   * view or activity work with runOnUiThread.
   */
  @JavascriptInterface
  public void setTitle(final String title) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.setTitle(title);
      }
    });
  }

  @JavascriptInterface
  public void finish() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.finish();
      }
    });
  }

  @JavascriptInterface
  public void finishActivity(final int requestCode) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.finishActivity(requestCode);
      }
    });
  }

  @JavascriptInterface
  public void loadUrl(final String name, final String url) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        View v = findViewByName(name);
        if (v instanceof WebView) {
          ((WebView)v).loadUrl(url);
        }
      }
    });
  }

  @JavascriptInterface
  public String getCallingActivity() {
    // Null when the activity was not started for a result; otherwise the component in its
    // flattened package/class form.
    ComponentName cn = activity.getCallingActivity();
    if (cn == null) return null;
    return cn.flattenToString();
  }

  @JavascriptInterface
  public String getCallingPackage() {
    return activity.getCallingPackage();
  }

  @JavascriptInterface
  public String getComponentName() {
    return activity.getComponentName().flattenToString();
  }

  @JavascriptInterface
  public String getIntent() {
    // Any failure inside Utils.intentToJson is logged, and the script receives null.
    try {
      return Utils.intentToJson(activity.getIntent());
    } catch (final Throwable ex) {
      Log.e("JSActivity", "getIntent", ex);
      return null;
    }
  }

  @JavascriptInterface
  public String getIntentAction() {
    return activity.getIntent().getAction();
  }

  @JavascriptInterface
  public String getIntentData() {
    return activity.getIntent().getDataString();
  }

  @JavascriptInterface
  public String getIntentExtra(String name) {
    Bundle extra = activity.getIntent().getExtras();
    if (name == null) {
      if (extra == null) {
        return "{}";
      }
      else {
        return Utils.bundleToJSONObject(extra).toString();
      }
    }
    else {
      if (extra == null) {
        return "";
      }
      else {
        return extra.getString(name, "");
      }
    }
  }

  @JavascriptInterface
  public String getIntentExtras() {
    Intent intent = activity.getIntent();
    return Utils.toJSON(intent.getExtras()).toString();
  }

  @JavascriptInterface
  public int getIntentFlags() {
    return activity.getIntent().getFlags();
  }

  @JavascriptInterface
  public String getPackageName() {
    return activity.getPackageName();
  }

  @JavascriptInterface
  public String listRingtones() {
    RingtoneManager manager = new RingtoneManager(activity);
    manager.setType(RingtoneManager.TYPE_RINGTONE);
    Cursor cursor = manager.getCursor();
    JSONObject jo = new JSONObject();
    try {
      while (cursor.moveToNext()) {
        String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
        String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
        String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
        Uri uri = Uri.parse(notificationUri + "/" + id);
        jo.put(title, uri);
      }
    } catch (JSONException e) {
    }
    return jo.toString();
  }

  @JavascriptInterface
  public void startActivityForResult(final String intent, final int requestCode, boolean showChooser) {
    try {
      Intent theIntent;
	  try {
		theIntent = Utils.jsonToIntent(intent);
	  } catch (JSONException e) {
		return;
	  }
	  if (showChooser) {
		Intent chooserIntent = Intent.createChooser(theIntent,null);
        activity.startActivityForResult(chooserIntent, requestCode);
      }
      else {
        activity.startActivityForResult(theIntent, requestCode);
      }
    } catch (Throwable e) {
        Log.e("JSActivity", "startActivityForResult", e);
        throw new Error(e);
    }
  }

  @JavascriptInterface
  public void startActivity(final String intent, boolean showChooser) {
    try {
      Intent theIntent;
	  try{
        theIntent = Utils.jsonToIntent(intent);
	  } catch (JSONException e) {
		return;
	  }
      if (showChooser) {
        Intent chooserIntent = Intent.createChooser(theIntent,null);
        activity.startActivity(chooserIntent);
      }
      else {
        activity.startActivity(theIntent);
      }
    } catch (Throwable e) {
        Log.e("JSActivity", "startActivity", e);
        throw new Error(e);
    }
  }

  @JavascriptInterface
  public void startOwnActivity(String name, String extraJson) {
    try {
        Intent theIntent = new Intent(activity, Class.forName(activity.getPackageName()+"."+name));
		if (extraJson != null) {
			Bundle bundle = Utils.jsonToBundle(extraJson);
			theIntent.putExtras(bundle);
		}
		theIntent.setPackage(activity.getPackageName());
        activity.startActivity(theIntent);
    } catch (Throwable e) {
        Log.e("JSActivity", "startActivity", e);
        throw new Error(e);
    }
  }

  /**
   * Wraps the message as {"error": msg} and fires it as "Activity.error".
   */
  private void fireError(String errorMsg) {
	JSONObject obj = new JSONObject();
	try {
	  obj.put("error", errorMsg);
	} catch (JSONException e) {}
	fireEvent("Activity.error", obj.toString());
  }

  @JavascriptInterface
  public void fireEvent(final String name, final String detail) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
		View view = activity.findViewById(android.R.id.content);
        fireEvent(view, name, detail);
      }
    });
  }

  /**
   * Every WebView in the view's subtree, including nested ones, receives the event through
   * WebViewHelper.fireEvent, in pre-order.
   */
  public void fireEvent(final View view, final String name, final String detail) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
		visitWebViews(view, new WebViewVisitor() {
		  @Override public void visit(WebView wv) {
			WebViewHelper.fireEvent(name, detail, wv);
		  }
		});
	  }
    });
  }

  /**
   * Stops at a WebView: the visitor gets the WebView itself, and its children are not searched.
   */
  public void visitWebViews(View view, WebViewVisitor visitor) {
    if (view instanceof WebView) {
      visitor.visit((WebView)view);
	} else if (view instanceof ViewGroup){
      ViewGroup vg = (ViewGroup)view;
      int n = vg.getChildCount();
      for (int i = 0; i < n; i++) {
		View v = vg.getChildAt(i);
		visitWebViews(v, visitor);
      }
    }
  }

  /**
   * Runs asynchronously when called off the UI thread, starting from the content view.
   */
  public void visitWebViews(final WebViewVisitor visitor) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
		View view = activity.findViewById(android.R.id.content);
		visitWebViews(view, visitor);
	  }
	});
  }

  @JavascriptInterface
  public String getUriInfo(String uriStr) {
    try {
      Uri uri = Uri.parse(uriStr);
      Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
      if (cursor == null) return null;
      cursor.moveToFirst();
      int n = cursor.getColumnCount();
      JSONObject jo = new JSONObject();
      try {
        for (int i = 0; i < n; i++) {
          String name = cursor.getColumnName(i);
          int type = cursor.getType(i);
          switch (type) {
            case Cursor.FIELD_TYPE_BLOB: {
              byte[] ba = cursor.getBlob(i);
              String encoded = Base64.encodeToString(ba, Base64.DEFAULT);
              jo.put(name, encoded);
              break;
            }
            case Cursor.FIELD_TYPE_FLOAT: {
              float fv = cursor.getFloat(i);
              jo.put(name, fv);
              break;
            }
            case Cursor.FIELD_TYPE_INTEGER: {
              int iv = cursor.getInt(i);
              jo.put(name, iv);
              break;
            }
            case Cursor.FIELD_TYPE_STRING: {
              String sv = cursor.getString(i);
              jo.put(name, sv);
              break;
            }
			case Cursor.FIELD_TYPE_NULL: {
              jo.put(name, JSONObject.NULL);
              break;
            }
          } // switch
        } // for
        return jo.toString();
      } catch (JSONException e) {
        return null;
      }
    } catch (Throwable ex) {
      Log.e("JSActivity", "error", ex);
      return null;
    }
  }

  /**
   * Copies the stream of data.getData() into a temporary file and stores the path in the intent
   * extra "JSActivity.file", so a second call with the same Intent reuses the copy. It then adds
   * the file path, the MIME type and the _display_name column to obj. Failures are logged, and obj
   * may be left partly filled.
   */
  public void copyStream(Intent data, Uri uri, JSONObject obj) {
    try {
	  ContentResolver cr = activity.getContentResolver();
      String mimeType = cr.getType(uri);
      String dataFile = data.getStringExtra("JSActivity.file");
      if (dataFile == null) {
        File outFile = File.createTempFile("ActRes", null);
        IOUtils.copyStream(activity.getContentResolver().openInputStream(data.getData()),
          new FileOutputStream(outFile));
        dataFile = outFile.toString();
        data.putExtra("JSActivity.file", dataFile);
      }
      obj.put("file", (dataFile == null) ? JSONObject.NULL: dataFile);
      Cursor c = cr.query(uri, null, null, null, null);
      c.moveToFirst();
      String fileName = c.getString(c.getColumnIndex("_display_name"));
      if (mimeType != null) obj.put("mimeType", mimeType);
      if (fileName != null) obj.put("fileName", fileName);
    }
    catch (Throwable e) {
      Log.e("OnActivityResult", "error", e);
    }
  }

  /* ActivityEventListener interface */

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // The event detail always carries requestCode, resultCode and data (JSON null when there is no
    // intent). The file, mimeType and fileName fields appear only for RESULT_OK with a data URI.
    boolean resultOK = (resultCode == Activity.RESULT_OK);
	Uri uri = (data == null)? null : data.getData();
    Log.i("OnActivityResult", "resultCode="+resultCode+", uri="+uri);
    JSONObject jo = new JSONObject();
    if (resultOK && (uri != null)) {
      copyStream(data, uri, jo);
    }
    try {
      jo.put("requestCode", requestCode);
      jo.put("resultCode", resultCode);
      jo.put("data", (data==null)?JSONObject.NULL:JSIntent.intentToJSONObject(data));
    } catch (JSONException e) {
    }
    fireEvent("activityResult", jo.toString());
  }

  /**
   * Passes the platform's raw values; for example, orientation 1 is ORIENTATION_PORTRAIT and 2 is
   * ORIENTATION_LANDSCAPE.
   */
  @Override
  public void onConfigurationChanged(Activity activity, Configuration conf) {
    JSONObject jo = new JSONObject();
    try {
      jo.put("orientation", conf.orientation);
      jo.put("screenHeightDP", conf.screenHeightDp);
      jo.put("screenWidthDP", conf.screenWidthDp);
      jo.put("uiMode", conf.uiMode);
    } catch (JSONException e) {
    }
    fireEvent("configurationChanged", jo.toString());
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false tells the platform not to show a menu when no menu resource was configured.
    if (menuId==0) return false;
    activity.getMenuInflater().inflate(menuId, menu);
    return true;
  }


  public int getUid() {
    try {
      // Returns 0 when the lookup throws.
      return activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).uid;
    } catch (Throwable t) {
      return 0;
    }
  }

  @Override
  public void onNewIntent(Activity activity, Intent intent) {
    // Delivers the new intent, converted by Utils.intentToJson, as the detail of a "newIntent"
    // event.
    fireEvent("newIntent", Utils.intentToJson(intent));
  }

  /**
   * Runs each time the menu is shown or invalidated. It attaches a new SearchEvents and a new
   * suggestions adapter to every SearchView action view, then applies jsonMenu. Returning true
   * lets the menu be displayed.
   */
  public boolean onPrepareOptionsMenu(Menu menu) {
    int n = menu.size();
    for (int i = 0; i < n; i++) {
      MenuItem item = menu.getItem(i);
      View actionView = item.getActionView();
      if (actionView instanceof SearchView) {
        SearchView sv = (SearchView)actionView;
        new SearchEvents(this, "SearchView", sv);
        // The suggestions use the platform's one-line list item layout and its text1 field.
        int recentLayout = android.R.layout.simple_list_item_1;
        int recentTextViewId = android.R.id.text1;
        sv.setSuggestionsAdapter(new SearchSuggestionAdapter(activity, recentLayout, recentTextViewId));
      }
    }
    updateMenu(menu);
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    // Ids of 0 or less return false so the activity handles them. A resource name such as
    // "com.example:id/action_save" is cut after the '/', giving the detail {id:'action_save'}. An
    // id without a resource name falls back to the item title.
    if (item.getItemId()>0) {
      try {
        String itemName = null;
        try {
          itemName = activity.getResources().getResourceName(item.getItemId());
        } catch (Resources.NotFoundException ex) {
          // an id given at runtime has no resource name: the title names the item
        }
        if (itemName == null) {
          itemName = item.getTitle().toString();
        }
        else {
          itemName = itemName.substring(itemName.indexOf('/')+1);
        }
        fireEvent("optionsMenuItemClicked", "{id:'" + itemName + "'}");
        return true;
      }
      catch (Throwable ex) {
        Log.e("JSActivity", "error", ex);
        return false;
      }
    }
    return false;
  }

  private void updateMenu(Menu m) {
    // Each key is looked up as an R.id name. Keys with no id, or with no item in this menu, are
    // skipped. A parse error in jsonMenu, or a JSONException from any item, stops the remaining
    // items without a message.
    if (jsonMenu == null) return;
    try {
      JSONObject jo = new JSONObject(jsonMenu);
      Iterator<String> itemNames = jo.keys();
      Resources res = activity.getResources();
      String packName = activity.getPackageName();
      while (itemNames.hasNext()) {
        String itemName = itemNames.next();
        JSONObject data = jo.getJSONObject(itemName);
        int id = activity.getResources().getIdentifier(itemName, "id", packName);
        if (id != 0) {
          MenuItem item = m.findItem(id);
          if (item != null) {
            updateMenuItem(item,data);
          }
        }
      } // while
    } catch (JSONException e) {
    }
  }

  /**
   * Only the keys present in data are applied. The icon is set before the tint list, so
   * iconTintList tints the new icon when both are given.
   */
  private void updateMenuItem(MenuItem item, JSONObject data) throws JSONException {
    Log.i("JSActivity", "updateMenuItem: "+data.toString());
    if (data.has("enabled")) {
      item.setEnabled(data.getBoolean("enabled"));
    }
    if (data.has("visible")) {
      item.setVisible(data.getBoolean("visible"));
    }
    if (data.has("checkable")) {
      item.setCheckable(data.getBoolean("checkable"));
    }
    if (data.has("checked")) {
      item.setChecked(data.getBoolean("checked"));
    }
    if (data.has("title")) {
      item.setTitle(data.getString("title"));
    }
    if (data.has("icon")) {
      int iconId = activity.getResources().getIdentifier(data.getString("icon"), "drawable", activity.getPackageName());
      if (iconId > 0) {
        if (data.has("iconFilter")) {
          int color = data.getInt("iconFilter");
          Drawable iconDrawable = activity.getResources().getDrawable(iconId);
          // mutate gives this item its own drawable state, so the SRC_IN color filter does not
          // change other users of the same resource drawable.
          iconDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
          item.setIcon(iconDrawable);
        }
        else {
          item.setIcon(iconId);
        }
      }
    }
    if (data.has("iconTintList")) {
      int tintId = activity.getResources().getIdentifier(data.getString("iconTintList"), "color", activity.getPackageName());
	  if (tintId > 0) {
        ColorStateList csl = activity.getResources().getColorStateList(tintId);
	    if (csl != null) {
        // The tint list applies to whatever icon the item holds after the icon step.
        item.getIcon().setTintList(csl);
		}
      }
      else Log.w("JSActivity", "menu icon tint list not found: "+data.getString("iconTintList"));
    }
    if (data.has("search")) {
        JSONObject search = data.getJSONObject("search");
        Log.i("JSActivity", "search="+search.toString()+", has maxWidth="+search.has("maxWidth"));
        // The "search" key requires the item's action view to be a SearchView.
        SearchView sv = (SearchView)item.getActionView();
        if (search.has("iconifiedByDefault")) {
            sv.setIconifiedByDefault(search.getBoolean("iconifiedByDefault"));
            Log.i("JSActivity", "set iconifiedByDefault");
        }
        if (search.has("iconified")) {
            sv.setIconified(search.getBoolean("iconified"));
        }
        if (search.has("query")) {
            // Sets the text without submitting the query.
            sv.setQuery(search.getString("query"), false /*submit*/);
        }
        if (search.has("queryHint")) {
            sv.setQueryHint(search.getString("queryHint"));
        }
        if (search.has("maxWidth")) {
            sv.setMaxWidth( search.getInt("maxWidth") );
        }
		if (search.has("inputType")) {
        	sv.setInputType(search.getInt("inputType"));
		}
        if (search.has("submitButtonEnabled")) {
            sv.setSubmitButtonEnabled( search.getBoolean("submitButtonEnabled") );
            Log.i("JSActivity", "set submitButtonEnabled="+search.getBoolean("submitButtonEnabled"));
        }
    }
  }

  /**
   * Finds a view by its name
   * @param name view name
   * @return view, or null if not found
   */
  private View findViewByName (final String name) {
    int id;
	// The name must be non-empty. A leading digit means a numeric id, for example "42" gives id
	// 42; any other name is looked up as an R.id name, and 0 yields null.
	if (Character.isDigit(name.charAt(0))) {
	  id = Integer.parseInt(name);
	} else {
	  id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
	if (id == 0) return null;
	return activity.findViewById(id);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
	try {
	  // Overwrites errors.txt in the app's external files directory with a timestamp and the stack
	  // trace, then finishes the activity. Any failure while writing is ignored, so the activity
	  // always gets finish.
	  File dir = activity.getExternalFilesDir(null);
	  dir.mkdirs();
	  File file = new File(dir, "errors.txt");
	  PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
      pw.write(new Date().toString() + "\n");
	  ex.printStackTrace(pw);
	  pw.println();
	  pw.close();
	} catch (Throwable t) {}
	activity.finish();
  }

	private boolean checkWriteExternalPermission()
	{
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Returns true only when the permission is granted to the caller or to this process.
		int res = activity.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);      
	}

  /* ActivityEventListener methods for activity pause, resume and destroy events */

  @Override
  public void onActivityPause(Activity activity) {
	// Flushes cookies to storage. The pause event is delivered before the WebViews are paused,
	// because on the UI thread both runOnUiThread calls run at once and in order.
	CookieManager.getInstance().flush();
	fireEvent("onActivityPause", "{}");
	if (pauseWebViews) {
	  visitWebViews(new WebViewVisitor() {
		@Override public void visit(WebView wv) { wv.onPause(); }
	  });
	}
  }

  @Override
  public void onActivityResume(final Activity activity) {
	// When a system gesture reveals the navigation bar, the listener hides it again after 2000 ms.
	// Each resume replaces the previous listener.
	if (hideNavigation) {
	  final View decorView = activity.getWindow().getDecorView();
	  decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	  decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
		  if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
			decorView.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			  }
			}, 2000);
		  }
		}
	  });
	}
	fireEvent("onActivityResume", "{}");
	if (pauseWebViews) {
	  visitWebViews(new WebViewVisitor() {
		@Override public void visit(WebView wv) { wv.onResume(); }
	  });
	}
  }

  @Override
  public void onActivityDestroy(Activity activity) {
	fireEvent("onActivityDestroy", "{}");
  }

  /**
   * "default" is a marker: any other string means the page handles the back press itself.
   */
  private String backAction = "default";

  /**
	handles the back button press
	@return true if back action was taken (back action is not default), false if default action should be taken
  */
  public boolean onBackPressed() {
	// The event fires whatever backAction holds, so pages see every press; true tells the host to
	// skip the default back action.
	fireEvent("onBackPressed", "{}");
	return (!"default".equals(backAction));
  }

  /**
    @return true to perform default back action, false to do nothing
    */
  public boolean useDefaultBackAction() {
    // Gives the inverse of onBackPressed's result without firing an event.
    return ("default".equals(backAction));
  }

  /**
   * sets back action
   * @param action arbitrary, can be used by app in its event handlers. "default" means perform default Android back action
   */
  @JavascriptInterface
  public void setBackAction(String action) {
	// A null action resets the value to "default".
	this.backAction = (action==null) ? "default" : action;
  }

  @JavascriptInterface
  public void setVisibility (final String name, final int value) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run () {
		int id;
		if (Character.isDigit(name.charAt(0))) {
		  id = Integer.parseInt(name);
		} else id = activity.getResources().
		  getIdentifier(name, "id", activity.getPackageName());
		if (id > 0) {
		  View view = activity.findViewById(id);
		  if (view != null) {
			view.setVisibility(value);
		  }
		  else {
			Log.i("JSActivity", "View not found for name="+name);
		  }
		}
		else {
		  Log.i("JSActivity", "Id not found for name="+name);
		}
      }
    });
  }

  @JavascriptInterface
  public void inflateView (final String layoutName, final String parentName, final int id) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run () {
		try {
		  Resources res = activity.getResources();
		  String pack = activity.getPackageName();
		  int layoutId = res.getIdentifier(layoutName, "layout", pack);
		  if (layoutId <= 0) {
			throw new Error("Layout "+layoutName+" not found");
		  }
		  ViewGroup vg = (ViewGroup)findViewByName(parentName);
		  if (vg == null) {
			throw new Error("View with name "+parentName+" not found");
		  }
		  View child = activity.getLayoutInflater().inflate(layoutId, vg, false);
		  child.setId(id);
		  vg.addView(child);
		  JSONObject jo = new JSONObject();
		  try {
			jo.put("id", id);
			jo.put("parent", parentName);
			jo.put("layout", layoutName);
		  } catch (JSONException e) {}
		  fireEvent("viewInflated", jo.toString());
		} catch (Throwable e) {
          Log.e("JSActivity", "inflateView", e);
		  JSONObject jo = new JSONObject();
		  try {
			jo.put("error", e.toString());
		  } catch (JSONException e2) {}
		  fireEvent("viewInflationError", jo.toString());
		}
      }
    });
  }

  @JavascriptInterface
  public int getIdForName(String name) {
	// Returns 0 when no id with that name exists.
	return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
  }
  
  @JavascriptInterface
  public String getOwnClassName() {
	return activity.getClass().getName();
  }

  @JavascriptInterface
  public String listResourcesByType(String type) {
	String pn = activity.getPackageName();
	String className = pn+".R$"+type;
    try {
      Class rClass = Class.forName(className);
	  Field[] fields = rClass.getFields();
	  JSONArray array = new JSONArray();
	  for (int i = 0; i < fields.length; i++) {
		Field field = fields[i];
		String name = field.getName();
		array.put(name);
	  }
	  return array.toString();
	}
	catch (Throwable ex) {
      Log.e("JSActivity", "error", ex);
	  return "[]";
	}
  }

  @JavascriptInterface
  public void hideKeyboard() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // A new, unattached View stands in when nothing has focus.
        if (view == null) {
          view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    });
  }
  
  @JavascriptInterface
  public String sendBroadcast (String json) {
	try {
	  Intent intent = Utils.jsonToIntent(json);
        activity.sendBroadcast(intent);
	  return null;
	} catch (final Throwable ex) {
	  return ex.toString();
	}
  }

  /**
   * The dialog currently shown, set on the UI thread and cleared on dismiss. A second
   * showNativeDialog replaces the reference.
   */
  private Dialog dialog;

  @JavascriptInterface
  public void showNativeDialog (final String json) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          final JSONObject result = new JSONObject();
          JSONObject opts = new JSONObject(json);
          String title = opts.optString("title", null);
          if (title != null) builder.setTitle(title);
          String message = opts.optString("message", null);
          if (message != null) builder.setMessage(message);
          String posButton =  opts.optString("positiveButton", null);
          if (posButton != null) {
            builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                try {
                  result.put("button", "positive");
                } catch (JSONException e1) {}
              }
            });
          }
          String negButton =  opts.optString("negativeButton", null);
          if (negButton != null) {
            builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                try {
                  result.put("button", "negative");
                } catch (JSONException e1) {}
              }
            });
          }
          String neutralButton =  opts.optString("neutralButton", null);
          if (neutralButton != null) {
            builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                try {
                  result.put("button", "neutral");
                } catch (JSONException e1) {}
              }
            });
          }
          JSONArray list = opts.optJSONArray("list");
		  if (list != null) {
			int n = list.length();
			CharSequence[] array = new CharSequence[n];
			for (int i = 0; i < n; i++) {
			  array[i] = list.getString(i);
			}
			// A JSON array of indexes gives a multi-choice list with those items preselected,
			// ignoring out-of-range indexes. A number gives a single-choice list, where an index
			// of n or more becomes -1, meaning nothing is preselected.
			Object checked = opts.opt("checked");
			if (checked instanceof JSONArray) {
				boolean[] isChecked = new boolean[n];
				JSONArray checkedItems = (JSONArray)checked;
				int nc = checkedItems.length();
				for (int i = 0; i < nc; i++) {
				  int idx = checkedItems.optInt(i, -1);
				  if (idx >= 0 && idx < n) isChecked[idx] = true;
				}
				builder.setMultiChoiceItems(array, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				  }
				});
			} else {
			  int checkedItem = opts.optInt("checked", -1);
			  if (checkedItem >= n) checkedItem = -1;
			  builder.setSingleChoiceItems(array, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  // A tap on a single-choice item does not dismiss the dialog, so the last tap
				  // before a button is the one reported.
				  result.remove("checked");
				  try {
					result.put("checked", which);
				  } catch (JSONException e) {}
				}
			  });
			}
          }
          dialog = builder.create();
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
              dialog = null;
              fireEvent("DialogDismissed", result.toString());
            }
          });
          // Malformed options JSON is swallowed: no dialog is shown and no event is fired.
          dialog.show();
        } catch (JSONException e) {
        }
      }
    });
  }

  @JavascriptInterface
  public void dismissDialog() {
    // Dismissing triggers the dismiss listener, which clears dialog and fires DialogDismissed.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @JavascriptInterface
  public boolean isDialogActive() {
    // True only while the tracked dialog exists and is showing.
    return (dialog != null && dialog.isShowing());
  }

}
