/*
 * Lays out a WebView together with an optional progress bar, pull-to-refresh wrapper and error
 * page. setupView hands the progress bar to the WebView wrapper. afterChildrenSetup runs once the
 * children exist and finds the real WebView by id. It then lets the refresh layout start only when
 * the page is scrolled to its top. When an error layout is set and the client is an
 * EasyWebViewClient, it installs a listener that inflates the error layout and overlays it on each
 * load error.
 */
package com.norteren.app.web_view;

import android.view.View;
import android.view.ViewGroup;

import com.norteren.ab.easy.BackButtonHandler;
import com.norteren.ab.easy.EasyWebViewClient;
import com.norteren.ab.easy.Scope;
import com.norteren.ab.easy.WebViewErrorListener;
import com.norteren.app.LayoutSource;
import com.norteren.app.ProgressBar;
import com.norteren.app.RelativeLayout;
import com.norteren.app.SwipeRefreshLayout;
import com.norteren.app.WebView;
import com.norteren.app.view.Reference;
import com.norteren.easy.R;

public class Decor extends RelativeLayout
{
	private ProgressBar progressBar;
	private LayoutSource errorView;
	private WebView webView;
	private SwipeRefreshLayout refresh;

	@Override
	public void setupView(View view, Scope scope)
	{
		super.setupView(view, scope);
		// webView must already be set whenever progressBar is, because it is used here without a
		// null check.
		if (progressBar != null)
			webView.setLoadProgressBar(Reference.createFrom(progressBar));
	}

	@Override
	public void afterChildrenSetup(ViewGroup view, Scope scope)
	{
		super.afterChildrenSetup(view, scope);
		if (webView == null)
			throw new AppError("webView field is null");
		android.webkit.WebView aWebView =
				view.findViewById(webView.getIntViewId());
		if (debug())
			debug("WebView: " + aWebView);
		if (aWebView == null)
			throw new AppError("Cannot find the WebView");

		if (refresh != null) {
			androidx.swiperefreshlayout.widget.SwipeRefreshLayout sr =
					view.findViewById(refresh.getIntViewId());
			aWebView.setTag(R.id._refresh_, sr);
			// canScrollVertically(-1) is true while the page can still scroll up, so a pull
			// gesture starts a refresh only when the page is at its top.
			sr.setOnChildScrollUpCallback(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnChildScrollUpCallback() {
				@Override
				public boolean canChildScrollUp(androidx.swiperefreshlayout.widget.SwipeRefreshLayout parent, View child) {
					return aWebView.canScrollVertically(-1);
				}
			});
		}

		if (errorView != null) {
			if (debug())
				debug("Setting up the error handler");
			// Error pages rely on the listener hook of EasyWebViewClient; with any other client no
			// error view is ever shown.
			android.webkit.WebViewClient wvc = WebView.getWebViewClient(aWebView);
			if (wvc instanceof EasyWebViewClient) {
				EasyWebViewClient ewvc = (EasyWebViewClient) wvc;
				ewvc.setErrorListener(new WebViewErrorListener() {
					public void onWebViewError(int errorCode, String url, String description)
					{
						if (debug())
							debug("WebView error, code=" + errorCode +
									", url=" + url + ", description=" + description);
						// Clears the body text of the failed page, retrying every 10 ms while
						// document.body does not yet exist.
						aWebView.evaluateJavascript("function _c(){if(document.body)document.body.innerText='';else setTimeout(_c,10);};_c();",null);
						Scope scope = makeNewScope();
						// A new error view is inflated in a fresh scope for every error the
						// listener receives.
						View inflatedView = easy.inflateView(errorView, scope);
						// The error view is recorded on the WebView under _errorView_ and gets its
						// own back handler that removes it.
						aWebView.setTag(R.id._errorView_, inflatedView);
						inflatedView.setTag(R.id._backButtonHandler_,
								new BackButtonHandler() {
									@Override
									public int onBackPressed()
									{
										WebView.removeErrorView(aWebView);
										// The activity then handles the back key as usual.
										return BackButtonHandler.NORMAL;
									}
								});
						// The error view is sized MATCH_PARENT both ways and added last to the
						// WebView's parent, so it is drawn above the children added earlier.
						android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
						inflatedView.setLayoutParams(lp);
						ViewGroup parentView = (ViewGroup) aWebView.getParent();
						parentView.addView(inflatedView);
						if (debug())
							debug("Error view added");
						// The WebView id, error code, URL and description are stored on the
						// inflated view under webView.error keys after it has been added.
						com.norteren.app.View.setMapValue(inflatedView, "webView.error.webView", webView.getViewId());
						com.norteren.app.View.setMapValue(inflatedView, "webView.error.code", errorCode);
						com.norteren.app.View.setMapValue(inflatedView, "webView.error.url", url);
						com.norteren.app.View.setMapValue(inflatedView, "webView.error.description", description);
					}
				});
				if (debug())
					debug("The error handling setup is complete");
			} else {
				if (debug()) {
					debug("WebViewClient type: " + typeOf(wvc));
					debug("The WebViewClient is not an instance of EasyWebViewClient, "
							+ "so no error handling.");
				}
			}
		}
	}
}
