/*
 * Builds a WebView client whose callbacks can be replaced by configured script actions. Running
 * this action creates a Client for the WebView found under "view" in the calling scope. Each
 * callback checks its matching Action field. When the field is set, the callback runs the action
 * in a fresh scope holding the view and the callback's arguments, and callbacks that return a
 * value read it back from the scope result. When the field is null, the callback falls back to
 * EasyWebViewClient. Trusted-domain checks use a set built once per Client on first use from
 * trustedDomains plus the host of the view's initial URL.
 */
package com.norteren.app.web_view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.EasyWebViewClient;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.List;
import com.norteren.app.StringValue;
import com.norteren.app.View;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

public class WebViewClient extends AppObject implements Action {

  /**
   * Each callback has one optional action. Null means that callback keeps the base
   * EasyWebViewClient behaviour.
   */
  private Action shouldInterceptRequest;
  private Action shouldOverrideKeyEvent;
  private Action shouldOverrideUrlLoading;
  private Action onFormResubmission;
  private Action onLoadResource;
  private Action onPageFinished;
  private Action onPageStarted;
  private Action onReceivedClientCertRequest;
  private Action onReceivedHttpAuthRequest;
  private Action onReceivedError;
  private Action onReceivedHttpError;
  private Action onReceivedLoginRequest;
  private Action onReceivedSslError;
  private Action onRenderProcessGone;
  private Action onSafeBrowsingHit;
  private Action onScaleChanged;
  private Action doUpdateVisitedHistory;

  /**
   * Entries are read as StringValue, so an entry of any other type throws ClassCastException when
   * the trusted set is built. Null means no trusted-domain list at all.
   */
  private com.norteren.app.List trustedDomains;

  @Override
  public Object execute(Scope scope) {
    // A new Client is created on every execution. The value under "view" must be an android
    // WebView or the cast throws.
    scope.putResult(new Client(easy, (WebView) scope.get("view")));
    return scope.result();
  }

  private class Client extends EasyWebViewClient {
    /**
     * Filled lazily by isDomainTrusted and never rebuilt, so changes to trustedDomains after the
     * first lookup are not seen by this Client.
     */
    private HashSet<String> domainSet;

    public Client(Easy easy, WebView view) {
      super(easy, view);
      init();
    }

    private void init() {
    }

    @Override
    protected boolean haveTrustedDomains() {
      // Only presence matters: an empty list still counts as having trusted domains, and then only
      // the initial URL's host can match.
      return trustedDomains != null;
    }

    @Override
    protected boolean isDomainTrusted(String domain) {
      // With no list, nothing is trusted and the set is never built.
      if (trustedDomains == null) return false;
      if (domainSet == null) {
        domainSet = new HashSet<>();
        int n = trustedDomains.length();
        for (int i = 0; i < n; i++) {
          String trustedDomain = ((StringValue) trustedDomains.get(i)).getString();
          domainSet.add(trustedDomain);
          if (!trustedDomain.startsWith("www.")) domainSet.add("www." + trustedDomain);
          Log.i("WebViewClient", "Trusted domain: " + trustedDomain);
        }
        // The app-level WebView wrapper is looked up only to read the URL the view was first asked
        // to load.
        com.norteren.app.WebView wv =
            (com.norteren.app.WebView) View.getEasyView(webView, easy);

        String initialUrl = wv.getInitialUrl();
        if (initialUrl != null) {
          // the host of the initial url is trusted too
          try {
            String host = new URL(initialUrl).getHost();
            domainSet.add(host);
            if (!host.toLowerCase().startsWith("www.")) domainSet.add("www." + host);
          } catch (MalformedURLException e) {
          }
        }
      }
      // Matching is an exact, case-sensitive string lookup with no subdomain or suffix matching.
      // "a.example.org" does not match a listed "example.org".
      boolean result = domainSet.contains(domain);
      Log.i("WebViewClient", "domain '" + domain + "' trusted: " + result);
      // The "NOT" text is empty for trusted domains, so only untrusted results carry the word.
      if (debug()) debug("Domain " + domain + " is "
          + (result ? "" : " NOT ") + "trusted");
      return result;
    }

    /**
     * Pattern used by the callbacks below: "_ThisView_" and "view" are both bound to the client's
     * own webView field rather than the view argument. The action is run through executeBoxed
     * under the callback's name. When an action is set, the base method is skipped.
     */
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      if (doUpdateVisitedHistory != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("url", url);
        scope.put("isReload", isReload);
        executeBoxed("doUpdateVisitedHistory", doUpdateVisitedHistory, scope);
      } else super.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * Per the WebView API, one of the two messages should be sent. When an action is set, that is
     * left to the action.
     */
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
      if (onFormResubmission != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("dontResend", dontResend);
        scope.put("resend", resend);
        executeBoxed("onFormResubmission", onFormResubmission, scope);
      } else super.onFormResubmission(view, dontResend, resend);
    }

    public void onLoadResource(WebView view, String url) {
      if (onLoadResource != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("url", url);
        executeBoxed("onLoadResource", onLoadResource, scope);
      } else super.onLoadResource(view, url);
    }

    /**
     * Unlike most callbacks, the base method still runs here, after the action, whether or not an
     * action is set.
     */
    public void onPageFinished(WebView view, String url) {
      if (debug()) debug("onPageFinished url=" + url);
      if (onPageFinished != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("url", url);
        executeBoxed("onPageFinished", onPageFinished, scope);
      }
      super.onPageFinished(view, url);

    }

    /**
     * As with onPageFinished, the action runs first and the base method always runs afterwards.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (debug()) debug("onPageStarted url=" + url);
      if (onPageStarted != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("url", url);
        scope.put("favicon", favicon);
        executeBoxed("onPageStarted", onPageStarted, scope);
      }

      super.onPageStarted(view, url, favicon);
    }

    /**
     * With an action set, the base method is skipped, so the action must proceed, cancel or ignore
     * the request itself.
     */
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
      if (onReceivedClientCertRequest != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("request", request);
        executeBoxed("onReceivedClientCertRequest", onReceivedClientCertRequest, scope);
      } else super.onReceivedClientCertRequest(view, request);
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      if (onReceivedError != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("request", request);
        scope.put("error", error);
        executeBoxed("onReceivedError", onReceivedError, scope);
      } else super.onReceivedError(view, request, error);
    }

    /**
     * This older overload never consults the onReceivedError action and always goes straight to
     * the base method.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * With an action set, the action alone must call proceed or cancel on the handler.
     */
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
        String realm) {
      if (onReceivedHttpAuthRequest != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("handler", handler);
        scope.put("host", host);
        scope.put("realm", realm);
        executeBoxed("onReceivedHttpAuthRequest", onReceivedHttpAuthRequest, scope);
      } else super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request,
        WebResourceResponse errorResponse) {
      if (onReceivedHttpError != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("request", request);
        scope.put("errorResponse", errorResponse);
        executeBoxed("onReceivedHttpError", onReceivedHttpError, scope);
      } else super.onReceivedHttpError(view, request, errorResponse);
    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
      if (onReceivedLoginRequest != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("realm", realm);
        scope.put("account", account);
        scope.put("args", args);
        executeBoxed("onReceivedLoginRequest", onReceivedLoginRequest, scope);
      } else super.onReceivedLoginRequest(view, realm, account, args);
    }

    /**
     * With an action set, the base method is skipped, and the decision to proceed or cancel on the
     * handler rests with the action.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      if (onReceivedSslError != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("handler", handler);
        scope.put("error", error);
        executeBoxed("onReceivedSslError", onReceivedSslError, scope);
      } else super.onReceivedSslError(view, handler, error);
    }

    /**
     * A Boolean result is returned directly. Any other result, including none, falls through to
     * the base method even though the action already ran.
     */
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      if (onRenderProcessGone != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("detail", detail);
        executeBoxed("onRenderProcessGone", onRenderProcessGone, scope);
        Object result = scope.result();
        if (result instanceof Boolean) return (Boolean) result;
      }
      return super.onRenderProcessGone(view, detail);
    }

    /**
     * With an action set, the action must answer the callback through SafeBrowsingResponse itself.
     */
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType,
        SafeBrowsingResponse callback) {
      if (onSafeBrowsingHit != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("request", request);
        scope.put("threatType", threatType);
        scope.put("callback", callback);
        executeBoxed("onSafeBrowsingHit", onSafeBrowsingHit, scope);
      } else super.onSafeBrowsingHit(view, request, threatType, callback);
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
      if (onScaleChanged != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("oldScale", oldScale);
        scope.put("newScale", newScale);
        executeBoxed("onScaleChanged", onScaleChanged, scope);
      } else super.onScaleChanged(view, oldScale, newScale);
    }

    /**
     * The older String overload binds "request" to null so one action can serve both overloads.
     * Only a WebResourceResponse result is honoured here, and a Boolean result is ignored.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      if (shouldInterceptRequest != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("url", url);
        scope.put("request", null);
        executeBoxed("shouldInterceptRequest", shouldInterceptRequest, scope);
        Object result = scope.result();
        if (result instanceof WebResourceResponse) return (WebResourceResponse) result;
      }
      return super.shouldInterceptRequest(view, url);
    }

    /**
     * Result handling: a WebResourceResponse is returned as is. Boolean true returns a generated
     * text/plain response with status 401, reason "Blocked" and body "Denied". Boolean false
     * returns null, so the WebView loads the resource itself. Any other result falls back to the
     * base method.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      if (shouldInterceptRequest != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("request", request);
        // Gives the action the same "url" string the older overload provides, built from the
        // request's Uri.
        scope.put("url", request.getUrl().toString());
        executeBoxed("shouldInterceptRequest", shouldInterceptRequest, scope);
        Object result = scope.result();
        if (result instanceof WebResourceResponse) return (WebResourceResponse) result;
        if (result instanceof Boolean) {
          if ((Boolean) result)
            return new WebResourceResponse("text/plain", "UTF-8", 401, "Blocked", new HashMap<>(),
                new ByteArrayInputStream("Denied".getBytes()));
          else return null;
        }
      }
      return super.shouldInterceptRequest(view, request);
    }


    /**
     * A Boolean result decides whether the key event is consumed. A result of any other type
     * defers to the base method.
     */
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
      if (shouldOverrideKeyEvent != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("event", event);
        executeBoxed("shouldOverrideKeyEvent", shouldOverrideKeyEvent, scope);
        Object result = scope.result();
        if (result instanceof Boolean) return (Boolean) result;
      }
      return super.shouldOverrideKeyEvent(view, event);
    }

    /**
     * The older overload binds "request" to null, so an action shared with the request overload
     * can tell the two apart.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (shouldOverrideUrlLoading != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("url", url);
        scope.put("request", null);
        executeBoxed("shouldOverrideUrlLoading", shouldOverrideUrlLoading, scope);
        Object result = scope.result();
        if (result instanceof Boolean) return (Boolean) result;
      }
      return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * As with the older overload, only a Boolean result is used. True means the WebView does not
     * load the URL, and any non-Boolean result defers to the base method.
     */
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      if (shouldOverrideUrlLoading != null) {
        Scope scope = makeNewScope();
        scope.put("_ThisView_", webView);
        scope.put("view", webView);
        scope.put("request", request);
        scope.put("url", request.getUrl().toString());
        executeBoxed("shouldOverrideUrlLoading", shouldOverrideUrlLoading, scope);
        Object result = scope.result();
        if (result instanceof Boolean) return (Boolean) result;
      }
      return super.shouldOverrideUrlLoading(view, request);
    }

  }
}
