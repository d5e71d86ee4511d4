package com.norteren.ab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * A WebViewClient
 * that intercepts calls to "file:///assets/" URLs,
 * opens the corresponding asset from App APK,
 * and
 * provides the InputStream from this asset to the WebView.
 */
public class WVClient
  extends WebViewClient
{
  /**
   * Loaded by reflection in the constructor; if it cannot be loaded or created, assets stay null
   * and openAsset reads from the AssetManager.
   */
  private static final String ASSETS_CLASS="com.norteren.ab.Assets";

  /**
   * Off by default, so http and https links go to the chooser until this is enabled.
   */
  private boolean allowExternalURLs=false;
  
  private String[] hosts;

  public void setAllowExternalURLs(boolean allow){
    allowExternalURLs=allow;
  }

  public void setAllowedHosts(String[] hosts){
    this.hosts=hosts;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // http and https loads stay in the WebView only when external URLs are allowed and, once a host
    // list is set, the URL's host is in it. Otherwise they fall through to the chooser like any
    // other unhandled scheme.
    if(allowExternalURLs){
      if((url.startsWith("http:")||url.startsWith("https:"))
          &&(hosts==null||Arrays.asList(hosts).contains(Uri.parse(url).getHost()))) return false;
    }
    // These schemes always stay in the WebView, whatever the external-URL settings are.
    if(url.startsWith("file:")||url.startsWith("data:")||url.startsWith("content:")) return false;
    // Any other URL, such as "mailto:" or a disallowed https host, is handed to an ACTION_VIEW
    // chooser, and true is returned so the WebView does not load it.
    Intent intent=Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Choose Browser");
    // A failure to start the activity is only logged, and the load is still reported as handled.
    try { context.startActivity(intent); } catch (Throwable ex){ Log.e("WVClient","error",ex); }
    return true;
  }

  private Context context;

  private AssetAccess assets;

  public WVClient(Context context) {
    super();
    this.context=context;
    try {
      Class<?> cls = Class.forName(ASSETS_CLASS);
      // The class must have a no-argument constructor and implement AssetAccess; any failure is
      // logged and leaves assets null.
      assets = (AssetAccess) cls.newInstance();
    } catch (Exception ex){
      Log.e("WVClient","error obtaining assets",ex);
    }
  }

  /**
   * intercept calls to "file:///assets/"
   * @param view which asks for the request
   * @param url an absolute URL given to an Asset
   * @return null if URL is not intercepted,
   *    or a constructed WebResourceResponse for the asset.
   */
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    String prefix="file:///assets/";
    if(url.startsWith(prefix)) try {
      String path= URLDecoder.decode( url.substring(prefix.length()), "UTF-8");
      String encoding = null;
      String mime = "text/html";
      int idx = path.lastIndexOf('.');
      // idx > 0 means a name with no dot, or one that starts with its only dot such as ".cfg",
      // keeps text/html. An unknown extension gives a null type from MimeTypeMap.
      if (idx > 0) {
        String ext = path.substring(idx+1);
        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
      }
      // The asset is opened before the response is built, so a missing asset throws here and the
      // method returns null, which lets the WebView try the URL itself.
      return new WebResourceResponse(mime, encoding, openAsset(view.getContext(), path));
    } catch (Throwable ex){
      Log.e("WVClient","error opening asset",ex);
    }
    return null;
  }
  
  private InputStream openAsset(Context context, String path) throws IOException {
    // Prefers the reflectively loaded asset source, so every asset read, including error.html,
    // goes through the same lookup.
    if(assets!=null) return assets.open(context,path);
    else return context.getAssets().open(path);
  }
  
  public interface OnPageChangeListener {
    void onPageLoadStarted(WebView view, String url);
    void onPageLoadFinished(WebView view, String url);
  }

  /**
   * Listeners run in the order they were added. Each call goes over a copy, so a listener may
   * remove itself from inside its callback.
   */
  private final ArrayList<OnPageChangeListener> pageChangeListeners =new ArrayList<OnPageChangeListener>();
  
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon){
    super.onPageStarted(view,url,favicon);
    // Each listener sees the load only after the base WebViewClient has handled it.
    for(OnPageChangeListener l:new ArrayList<OnPageChangeListener>(pageChangeListeners)){
      l.onPageLoadStarted(view,url);
    }
  }

  @Override
  public void onPageFinished(WebView view, String url){
    super.onPageFinished(view,url);
    for(OnPageChangeListener l:new ArrayList<OnPageChangeListener>(pageChangeListeners)){
      l.onPageLoadFinished(view,url);
    }
  }

  public void addPageListener(OnPageChangeListener l) {
    // Duplicates are not checked; a listener added twice is called twice, and each remove call
    // takes out only the first copy.
    pageChangeListeners.add(l);
  }

  public void removePageListener(OnPageChangeListener l) {
    pageChangeListeners.remove(l);
  }
  
  private boolean ignoreSslErrors;

  /**
   * when ignoreSslErrors is set, cancels the load on SSL errors
   * instead of using the default handling
   * @param view The WebView that is initiating the callback.
   * @param handler An SslErrorHandler object that will handle the user's response.
   * @param error The SSL error object.
   */
  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    if(ignoreSslErrors) handler.cancel(); else super.onReceivedSslError(view,handler,error);
  }

  public void setIgnoreSslErrors(boolean ignore){
    ignoreSslErrors=ignore;
  }
  
  @Override
  public void onReceivedError(
        WebView view,
        int errorCode,
        String description,
        String failingUrl)
  {
    Log.i("WVClient","onReceivedError: errorCode="+errorCode+", url="+failingUrl+", description="+description);
    // The view must be an AdvancedWebView; the cast sits outside the try, so any other view makes
    // this callback throw.
    AdvancedWebView webView= (AdvancedWebView)view;
    JSONObject detail=new JSONObject();
    try {
      detail.put("code",errorCode); detail.put("url",failingUrl);
      JSActivity jsa=webView.getJSActivity();
      if(jsa!=null) jsa.fireEvent("pageLoadFailed",detail.toString());
    } catch(Throwable ex){}
    // Kept so that later code can read the failure through the getters until resetError is called.
    this.errorCode=errorCode;errorMessage=description;this.failingUrl=failingUrl;
    String name = "error.html";
    InputStream errStream=null;
    try {
      errStream=openAsset(view.getContext(),name);
      // The stream is opened only to check that error.html exists; if the open throws, the catch
      // falls back to the default handling.
      errStream.close();
      // Steps back from the failed entry and then loads the error page in its place.
      view.goBack();
      view.loadUrl("file:///assets/"+name);
    }catch(Throwable ex){
      super.onReceivedError(view,errorCode,description,failingUrl);
      return;
    }
  }
  
  // Only main-frame errors are handled here; others go to the default handling
  @Override
  public  void onReceivedError(
        WebView view,
        WebResourceRequest req,
        WebResourceError error)
  {
    // Subresource failures such as images or scripts must not replace the page, so they skip the
    // event and the error page.
    if(!req.isForMainFrame()) { super.onReceivedError(view,req,error); return; }
    int errorCode=error.getErrorCode();
    CharSequence description=error.getDescription();
    // Concatenating with "" gives "null" rather than throwing if the request has no URL.
    String url=""+req.getUrl();
    Log.i("WVClient","onReceivedError: errorCode="+errorCode+", url="+url+", description="+description);
    AdvancedWebView webView= (AdvancedWebView)view;
    JSONObject detail=new JSONObject();
    try {
      detail.put("code",errorCode); detail.put("url",url);
      JSActivity jsa=webView.getJSActivity();
      if(jsa!=null) jsa.fireEvent("pageLoadFailed",detail.toString());
    } catch(Throwable ex){}
    this.errorCode=errorCode;errorMessage=description ==null?null:description.toString();failingUrl=url;
    String name = "error.html";
    InputStream errStream=null;
    try {
      errStream=openAsset(view.getContext(),name);
      errStream.close();
      view.goBack();
      view.loadUrl("file:///assets/"+name);
    }catch(Throwable ex){
      super.onReceivedError(view,req,error);
      return;
    }
  }

  /**
   * Filled by either onReceivedError overload; 0 and nulls mean no error has been recorded since
   * the last reset.
   */
  private int errorCode;
  private String errorMessage;
  private String failingUrl;

  public int getErrorCode(){
    return errorCode;
  }

  public String getErrorMessage(){
    return errorMessage;
  }

  public String getFailingUrl(){
    return failingUrl;
  }

  public void resetError(){
    errorCode=0;failingUrl=null;errorMessage=null;
  }

  @Override
  public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm){
    Log.i("WVClient", "onReceivedHttpAuthRequest host="+host+", realm="+realm);

    // Credentials the WebView saved earlier are reused without a dialog, but only when the handler
    // allows it.
    if (handler.useHttpAuthUsernamePassword()) {
      final String[] credentials=view.getHttpAuthUsernamePassword(host, realm);
      if(credentials!=null) {
        handler.proceed(credentials[0], credentials[1]);
        Log.i("WVClient", "onReceivedHttpAuthRequest proceed with old credentials");
        return;
      }
    }

    AlertDialog.Builder builder= new AlertDialog.Builder(context);
    // Each text comes from a string resource of the app, looked up by name. If that resource is
    // empty, its element is left out, so the title can be removed without code changes.
    String title=getStringByName("http_auth_title","Sign in");
    if(title.length()!=0) builder.setTitle(title);

    // The default message is the host itself; a resource text may contain {host}, which is
    // replaced by the host.
    String message=getStringByName("http_auth_message",host);
    if(message.length()!=0) {
      message=message.replace("{host}",host);
      builder.setMessage(message);
    }

    LinearLayout root=new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    int padding=toPix(10);
    root.setPadding(padding,padding,padding,padding);

    // Both labels default to empty, so they appear only when the app defines those resources.
    String userNameLabel=getStringByName("http_auth_username_label","");
    if(userNameLabel.length()!=0) {
      TextView nameLabel = new TextView(context);
      nameLabel.setText(userNameLabel);
      root.addView(nameLabel);
    }

    final EditText nameEdit=new EditText(context);
    String userNameHint=getStringByName("http_auth_username_hint","User Name");
    if(userNameHint.length()!=0) nameEdit.setHint(userNameHint);
    root.addView(nameEdit);

    String passwordLabel=getStringByName("http_auth_password_label","");
    if(passwordLabel.length()!=0){
      // Adds a 20dp spacer above the password label, and only when that label is shown.
      View delimiter=new View(context);
      delimiter.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        toPix(20)
      ));
      root.addView(delimiter);

      TextView passLabel = new TextView(context);
      passLabel.setText(passwordLabel);
      root.addView(passLabel);
    }

    final EditText passEdit=new EditText(context);
    String passwordHint=getStringByName("http_auth_password_hint","Password");
    if(passwordHint.length()!=0) passEdit.setHint(passwordHint);
    passEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    root.addView(passEdit);
    builder.setView(root);

    builder.setNegativeButton(android.R.string.cancel,
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });

    builder.setPositiveButton(android.R.string.ok,
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          String name=nameEdit.getText().toString();
          String pass=passEdit.getText().toString();
          // Saves the entered pair in the WebView, so a later request for the same host and realm
          // can reuse it through the check at the top.
          view.setHttpAuthUsernamePassword(host,realm,name,pass);
          handler.proceed(name,pass);
          dialog.dismiss();
        }
      });

    // The Cancel button, Back and touches outside all cancel the dialog, and this listener then
    // cancels the auth request, so the request is always answered.
    builder.setOnCancelListener(
      new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          handler.cancel();
        }
      });

    AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail){
    showCrashDialog();
    // Returning true tells the WebView the app has handled the renderer's death; the dead WebView
    // itself is not recreated here.
    return true;
  }

  private void showCrashDialog(){
    try {
      AlertDialog.Builder b = new AlertDialog.Builder(context);
      b.setTitle("WebView Crash");
      b.setMessage("Please restart the app.");
      b.setPositiveButton("OK", null);
      b.create().show();
    } catch(Throwable ex){
      // If even the dialog cannot be shown, the app ends its own process.
      int  id= android.os.Process.myPid();
      android.os.Process.killProcess(id);
    }
  }

  /**
   * Convert Density Pixels to Screen Pixels
   * @param dp Density Pixels
   * @return Pixels
   */
  private int toPix(int dp)
  {
    // Uses integer math with a base of 160 dpi, e.g. 10dp at 480 dpi gives 10*480/160 = 30 px, and
    // at 240 dpi gives 15 px.
    return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
  }

  private String getStringByName(String name, String defaultValue){
    try {
      Resources res = context.getResources();
      // getIdentifier returns 0 for a name the app does not define, which leads to the default;
      // any exception also gives the default.
      int id = res.getIdentifier(name, "string", context.getPackageName());
      if(id<=0) return defaultValue;
      else return res.getString(id);
    } catch(Throwable ex){
      return defaultValue;
    }
  }
}
