/*
 * Configures an Android WebView from declared settings: cookies, page clients, JavaScript and
 * storage, zoom, script interfaces, the first URL, and back-button and pull-to-refresh behaviour.
 * setupView either takes the legacy path, which only wires page start and finish actions onto an
 * AdvancedWebView, or builds clients, settings and listeners and then runs the base setup. The
 * chosen clients, the refresh parent and the back-button logic are saved as view tags, so the
 * static helpers can work later from the bare WebView alone. The URL can also be bound as a value
 * whose updater loads the evaluated text.
 */
package com.norteren.app;

import android.os.Build;
import android.util.Log;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.norteren.ab.AdvancedWebView;
import com.norteren.ab.WVClient;
import com.norteren.ab.WebViewHelper;
import com.norteren.ab.easy.BackButtonHandler;
import com.norteren.ab.easy.EasyDownloadListener;
import com.norteren.ab.easy.EasyWebChromeClient;
import com.norteren.ab.easy.EasyWebViewClient;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.view.Reference;
import com.norteren.app.web_view.Api;
import com.norteren.app.web_view.BackButtonLogic;
import com.norteren.app.web_view.Interface;
import com.norteren.easy.R;

public class WebView extends View {

	private URL url;
	private Action onPageStarted;
	private Action onPageFinished;
	private Action webViewClient;
	private Action webChromeClient;
	private BooleanValue zoom;
	private Api includeApi;
	/**
	 * Only items that are Interface instances are set up; each gets the WebView, the setup scope
	 * and the final WebViewClient.
	 */
	private List interfaces;
	/**
	 * When true, detaching the view from its window loads about:blank.
	 */
	private BooleanValue clearOnDetach;

	private BooleanValue allowAppsToHandleURLs;
	private BooleanValue allowExternalURLs;
	/**
	 * When true, setupView runs initLegacy and returns before any client, settings, tag or
	 * back-button work below.
	 */
	private BooleanValue legacy;

	private Action urlValue;

	private BackButtonLogic backButton;
	private Events.Handler backButtonHandler;

	/**
	 * Holds a resource id that updateProgress looks up in the activity to find the ProgressBar.
	 */
	private Reference loadProgressBar;

	public void setLoadProgressBar(Reference value) {
		this.loadProgressBar = value;
	}


	private Reference swipeRefreshLayout;

	@Override
	public void setupView(final android.view.View view, final Scope scope) {
		Log.i("WebView", "setupView");
		if (debug())
			debug("setting up WebView: " + view);

		final android.webkit.WebView webView = (android.webkit.WebView) view;

		// Cookies are enabled before the legacy branch, so both paths accept first-party,
		// third-party and file-scheme cookies.
		CookieManager cookieManager = CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(webView, true);

		scope.put("view", webView);

		// The legacy path sets no tags, so the back-button handler, the refresh listener and the
		// client getters below never see these views.
		if ((legacy != null) && (legacy.getBoolean())) {
			super.setupView(view, scope);

			initLegacy(webView, scope);

			return;
		}

		webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		WebViewClient theWVClient;
		if (webViewClient != null) {
			// The action runs in the setup scope, which already holds the WebView as "view"; any
			// result that is not a WebViewClient aborts setup with AppError.
			Object wvClient = executeIfAction(webViewClient, scope);
			if (wvClient instanceof WebViewClient)
				theWVClient = (WebViewClient) wvClient;
			else
				throw new AppError("webViewClient evaluated to a wrong type: " + typeOf(wvClient));
		} else {
			theWVClient = new EasyWebViewClient(easy, webView);
		}
		webView.setWebViewClient(theWVClient);
		if (debug())
			debug("WebViewClient: " + typeOf(theWVClient));

		// The external-URL flags reach only the built-in EasyWebViewClient; a client supplied
		// through webViewClient keeps its own behaviour.
		if (theWVClient instanceof EasyWebViewClient) {
			EasyWebViewClient client = (EasyWebViewClient)theWVClient;
			if (allowExternalURLs != null)
				client.setAllowExternalURLs(allowExternalURLs.getBoolean());

			if (allowAppsToHandleURLs != null)
				client.setAllowAppsToHandleUrls(allowAppsToHandleURLs.getBoolean());
		}

		WebChromeClient theWCClient;
		if (webChromeClient != null) {
			Object wcClient = executeIfAction(webChromeClient, scope);
			if (wcClient instanceof WebChromeClient)
				theWCClient = (WebChromeClient) wcClient;
			else
				throw new AppError("webChromeClient evaluated to a wrong type: " + typeOf(wcClient));
		} else {
			theWCClient = new EasyWebChromeClient(easy, webView);
		}
		webView.setWebChromeClient(theWCClient);
		if (debug())
			debug("WebChromeClient: " + typeOf(theWCClient));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);

		webSettings.setMediaPlaybackRequiresUserGesture(false);

		// Pinch zoom is turned on while the on-screen zoom buttons stay hidden.
		if ((zoom != null) && (zoom.getBoolean())) {
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
		}

		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

		webView.setDownloadListener(new EasyDownloadListener(webView));

		// interfaces
		final WebViewClient client = theWVClient;
		if (interfaces != null) {
			interfaces.visitItems(new List.ListItemVisitor() {
					public boolean visit(Object item, int i, List list) {
						if (item instanceof Interface) {
							Interface webInterface = (Interface) item;
							webInterface.setup(webView, scope, client);
						}
						return false;
					}
				});
		}

		// The refresh listener is attached on each attach to a window, because the parent layout
		// is only reliably known once the view is in the hierarchy.
		webView.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
				public void onViewAttachedToWindow(android.view.View view) {
					attachRefresh(webView);
				}
				public void onViewDetachedFromWindow(android.view.View view) {
					if ((clearOnDetach != null) && (clearOnDetach.getBoolean()))
						webView.loadUrl("about:blank");
				}
			});

		// The API objects are added before the first loadUrl below, so they are present when the
		// initial page loads.
		if (includeApi != null)
			includeApi.addInterfaces(webView, theWVClient, theWCClient);

		if (url != null)
			webView.loadUrl(url.getUrl());

		super.setupView(view, scope);

		// These tags let getWebViewClient and getWebChromeClient return the clients on platforms
		// older than API 26, where WebView has no getters for them.
		webView.setTag(R.id._WebViewClient_, theWVClient);
		webView.setTag(R.id._WebChromeClient_, theWCClient);

		Object parent = webView.getParent();

		// Saving the parent as a tag lets getSwipeRefreshLayout still find the layout if the
		// WebView is later moved to another parent.
		if (parent instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
			webView.setTag(R.id._refresh_, webView.getParent());

		// With no tag, the back-button handler treats the logic as "useHistoryOrDefault".
		if (backButton != null)
			webView.setTag(R.id._backButtonLogic_, backButton.getAttributeValue());

		setupBackButtonHandler(webView);
	}

	private void setupBackButtonHandler(final android.webkit.WebView webView) {
		// The logic is read from the tag at each press, so a later change to the tag takes effect.
		// For example, "useHistory" with no history still returns CONSUME and the press does
		// nothing, while the default returns SKIP in that case so the press is passed on. Any
		// unknown value is logged and returns NORMAL.
		webView.setTag(R.id._backButtonHandler_,
					   new BackButtonHandler() {
						   public int onBackPressed() {
							   String logic = (String) webView.getTag(R.id._backButtonLogic_);

							   if ("none".equals(logic)) {
								   return NORMAL;

							   } else if ("fireEvent".equals(logic)) {
								   WebViewHelper.fireEvent("backButtonPressed", null, webView);
								   return CONSUME;

							   } else if ("useHistory".equals(logic)) {
								   removeErrorView(webView);
								   if (webView.canGoBack())
									   webView.goBack();
								   return CONSUME;

							   } else if ((logic == null) || logic.equals("useHistoryOrDefault")) {
								   removeErrorView(webView);
								   if (webView.canGoBack()) {
									   webView.goBack();
									   return CONSUME;
								   } else { return SKIP; }
							   } else { // bad value
								   Log.i("WebView", "Invalid backButtonLogic: " + logic);
								   return NORMAL;
							   }
						   }
					   });
	}

	private void setupBackButton(final android.webkit.WebView webView) {
		final Events.Handler backButtonHandler = new Events.Handler() {
				public Object onEvent(String eventName, Object... parameters) {
					if (!webView.hasFocus())
						return false;

					String logic = (String) webView.getTag(R.id._backButtonLogic_);
					Log.i("WebView", "using backButtonLogic=" + logic);
					if ((logic == null) || logic.equals("useHistoryOrDefault")) {
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						} else
							return false;
					} else if (logic.equals("useHistory")) {
						if (webView.canGoBack()) {
							webView.goBack();
						}
						return true;
					} else if (logic.equals("fireEvent")) {
						WebViewHelper.fireEvent("backButtonPressed", null, webView);
						return true;
					} else
						return false;
				}
			};

		webView.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
				public void onViewAttachedToWindow(android.view.View view) {
					easy.events.addFirstHandler("onBackPressed", backButtonHandler);
				}
				public void onViewDetachedFromWindow(android.view.View view) {
					easy.events.removeHandler("onBackPressed", backButtonHandler);
				}
			});

		if (backButton != null)
			webView.setTag(R.id._backButtonLogic_, backButton.getAttributeValue());
	}

	/**
	 * Needs an AdvancedWebView whose client is a WVClient; otherwise the check throws AppError or
	 * the cast fails. Each page event gets a fresh scope holding the page's view, its URL and this
	 * object as "easyView".
	 */
	private void initLegacy(android.webkit.WebView webView, Scope scope) {
		if (!(webView instanceof AdvancedWebView))
			throw new AppError("Wrong WebView class: " + typeOf(webView));
		AdvancedWebView aWebView = (AdvancedWebView) webView;

		if ((onPageStarted != null) || (onPageFinished != null)) {
			WVClient wvc = (WVClient) aWebView.getWebViewClient();
			wvc.addPageListener(new WVClient.OnPageChangeListener() {
					public void onPageLoadStarted(android.webkit.WebView wv, String url) {
						if (onPageStarted != null) {
							Scope scope = makeNewScope();
							scope.put("_ThisView_", wv);
							scope.put("url", url);
							scope.put("view", wv);
							scope.put("easyView", WebView.this);
							if (debug())
								debug("onPageStarted url=" + url);
							executeBoxed("onPageStarted", onPageStarted, scope);
						}
					}

					public void onPageLoadFinished(android.webkit.WebView wv, String url) {
						if (onPageFinished != null) {
							Scope scope = makeNewScope();
							scope.put("_ThisView_", wv);
							scope.put("url", url);
							scope.put("view", wv);
							scope.put("easyView", WebView.this);
							if (debug())
								debug("onPageFinished url=" + url);
							executeBoxed("onPageFinished", onPageFinished, scope);
						}
					}
				});
		}
	}

	/**
	 * Checks the current parent first and then the tag saved in setupView; returns null when
	 * neither is a SwipeRefreshLayout.
	 */
	private androidx.swiperefreshlayout.widget.SwipeRefreshLayout getSwipeRefreshLayout(android.webkit.WebView webView) {
		ViewParent parent = webView.getParent();
		if (parent instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
			return (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) parent;

		Object refresh = webView.getTag(R.id._refresh_);
		if (refresh instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
			return (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) refresh;

		// else
		if (debug())
			debug("No SwipeRefreshLayout for this WebView: " + webView);

		return null;
	}

	/**
	 * Pulling to refresh removes any error view before reloading, so the reloaded page is not
	 * hidden behind it.
	 */
	private void attachRefresh(final android.webkit.WebView webView) {
		androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = getSwipeRefreshLayout(webView);
		if (refresh != null)
			refresh.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						removeErrorView(webView);
						webView.reload();
					}
				});
	}

	/**
	 * The error view is found through the _errorView_ tag, removed from its parent, and the tag is
	 * cleared. Any failure, such as a missing parent or a tag that is not a View, is logged and
	 * the tag is left set.
	 */
	public static void removeErrorView(android.webkit.WebView webView) {
		Object errorView = webView.getTag(R.id._errorView_);
		if (errorView != null) {
			try {
				android.view.View view = (android.view.View) errorView;
				android.view.ViewGroup parent = (android.view.ViewGroup) view.getParent();
				parent.removeView(view);
				webView.setTag(R.id._errorView_, null);
			} catch (Throwable ex) {
				Log.e("WebView", "failed to remove error view", ex);
			}
		}
	}

	/**
	 * Finds the owning WebView object for the platform view and does nothing when there is none or
	 * no refresh layout exists.
	 */
	public static void notifyRefresh(android.webkit.WebView webView, boolean isRefreshing) {
		WebView wv = (WebView) getEasyView(webView, null);
		if (wv != null) {
			androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = wv.getSwipeRefreshLayout(webView);
			if (refresh != null)
				refresh.setRefreshing(isRefreshing);
		}
	}

	/**
	 * The bar is hidden at 0 and at 100 and shown for any other value; for example, 45 sets the
	 * progress to 45 and makes the bar visible. Each missing piece along the way is logged and
	 * stops the update.
	 */
	public static void updateProgress(android.webkit.WebView webView, int value) {
		WebView wv = (WebView) getEasyView(webView, null);
		Log.i("WebView", "updateProgress");
		if (wv != null) {
			Log.i("WebView", "Updating progress, value=" + value);

			if (wv.loadProgressBar != null) {
				Log.i("WebView", "loadProgressBar present, ref=" + wv.loadProgressBar.getReference());
				int resId = wv.loadProgressBar.getIntRef();
				android.widget.ProgressBar pb = wv.easy.activity.findViewById(resId);
				if (pb != null) {
					Log.i("WebView", "ProgressBar found");
					pb.setProgress(value);

					if ((value == 0) || (value == 100))
						pb.setVisibility(android.view.View.INVISIBLE);
					else
						pb.setVisibility(android.view.View.VISIBLE);
				} else
					Log.i("WebView", "ProgressBar not found");
			} else
				Log.i("WebView", "loadProgressBar is not present");
		}
	}

	@Override
	protected void setupValues(final android.view.View view, Scope scope) {
		super.setupValues(view, scope);

		// The URL binding is registered only when urlValue is set; the updater loads the page
		// again with each evaluated value.
		if (urlValue != null) {
			valueSetup(view, urlValue,
					   new Updater() {
						   public void update(android.view.View view, Action value, Scope scope) {
							   urlUpdate(view, value, scope);
						   }
					   },
					   scope);
		}
	}

	private void urlUpdate(android.view.View view, Action value, Scope scope) {
		String text = evalToString(urlValue, "", scope);
		if (debug())
			debug("urlValue evaluated to '" + text + "'");
		populate_url(view, text, scope);
	}

	/**
	 * Throws AppError for any view that is not a WebView; a null value is passed on to loadUrl as
	 * null.
	 */
	public void populate_url(android.view.View view, Object value, Scope scope) {
		if (!(view instanceof android.webkit.WebView))
			throw new AppError("Wrong view type: " + typeOf(view));

		android.webkit.WebView webView = (android.webkit.WebView) view;

		webView.loadUrl((value == null) ? null : value.toString());
	}


	/**
	 * The script result is not read, since no callback is passed.
	 */
	public static void evaluate(android.webkit.WebView webView, String code) {
		webView.evaluateJavascript(code, null);
	}

	/**
	 * Uses the platform getter from API 26 on; below that it reads the tag set in setupView, which
	 * is null when that step never ran.
	 */
	public static WebViewClient getWebViewClient(android.webkit.WebView webView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return webView.getWebViewClient();
		else
			return (WebViewClient) webView.getTag(R.id._WebViewClient_);
	}

	public static WebChromeClient getWebChromeClient(android.webkit.WebView webView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return webView.getWebChromeClient();
		else
			return (WebChromeClient) webView.getTag(R.id._WebChromeClient_);
	}

	/**
	 * Returns null when no url is configured.
	 */
	public String getInitialUrl() {
		if (url == null)
			return null;
		else
			return url.getUrl();
	}

}
