/*
 * Lets script actions stand in for the callbacks of an Android WebChromeClient. Executing the
 * action builds a Client bound to the WebView held in the scope under "view" and puts that Client
 * into the scope as the result. Each overridden callback checks its matching Action field. If the
 * field is set, it runs the action in a fresh scope that holds the view under both "_ThisView_"
 * and "view", plus the callback's arguments under fixed names; if not, it uses the superclass.
 * Callbacks that return a value take it from the result of the handler's scope.
 */
package com.norteren.app.web_view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.EasyWebChromeClient;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class WebChromeClient extends AppObject implements Action
{
	/**
	 * Each field is an optional handler for one overridden callback, and a null field keeps the
	 * superclass behaviour for that callback.
	 */
	private Action
			defaultVideoPoster,
			onConsoleMessage,
			onCreateWindow,
			onGeolocationPermissionsHidePrompt,
			onGeolocationPermissionsShowPrompt,
			onHideCustomView,
			onJsAlert,
			onJsBeforeUnload,
			onJsConfirm,
			onJsPrompt,
			onPermissionRequest,
			onPermissionRequestCanceled,
			onProgressChanged,
			onReceivedIcon,
			onReceivedTitle,
			onRequestFocus,
			onShowCustomView,
			onShowFileChooser,
			videoLoadingProgressView,
			visitedHistory;

	@Override public Object execute (Scope scope)
	{
		// The scope must hold a WebView under "view", because any other non-null type makes this
		// cast throw ClassCastException. Each execution builds a new Client.
		scope.putResult(new Client(easy, (WebView) scope.get("view")));
		return scope.result();
	}

	/**
	 * A non-static inner class, so each callback reads the enclosing action's handler fields at
	 * the moment it fires.
	 */
	private class Client extends EasyWebChromeClient
	{
		Client(Easy easy, WebView view)
		{
			super(easy, view);
		}

		/**
		 * The handler's result is used only if it is a Bitmap. Any other result, or no result,
		 * falls through to the superclass poster, and in that case the handler has still run
		 * first.
		 */
		public Bitmap getDefaultVideoPoster()
		{
			if (defaultVideoPoster != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				executeBoxed("defaultVideoPoster", defaultVideoPoster, scope);
				Object result = scope.result();
				if (result instanceof Bitmap) return (Bitmap) result;
			}
			return super.getDefaultVideoPoster();
		}

		/**
		 * Only a View result replaces the superclass progress view.
		 */
		public View getVideoLoadingProgressView()
		{
			if (videoLoadingProgressView != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				executeBoxed("videoLoadingProgressView", videoLoadingProgressView, scope);
				Object result = scope.result();
				if (result instanceof View) return (View) result;
			}
			return super.getVideoLoadingProgressView();
		}

		/**
		 * Nothing is returned here: the handler gets the callback in its scope to answer through,
		 * and the superclass is called only when no handler is set.
		 */
		public void getVisitedHistory(ValueCallback<String[]> callback)
		{
			if (visitedHistory != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("callback", callback);
				executeBoxed("visitedHistory", visitedHistory, scope);
			}
			else super.getVisitedHistory(callback);
		}

		/**
		 * A Boolean result from the handler is returned as it is, so a true result marks the
		 * message as handled. A non-Boolean result lets super decide after the handler has run.
		 */
		public boolean onConsoleMessage(ConsoleMessage consoleMessage)
		{
			if (onConsoleMessage != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("consoleMessage", consoleMessage);
				executeBoxed("onConsoleMessage", onConsoleMessage, scope);
				Object result = scope.result();
				if (result instanceof Boolean) return (Boolean) result;
			}
			return super.onConsoleMessage(consoleMessage);
		}

		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
		{
			if (onCreateWindow != null)
			{
				// The view argument is not put into the scope, because "view" holds the client's
				// own webView. The two flags are stored as isDialog and isUserGesture.
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("isDialog", dialog);
				scope.put("isUserGesture", userGesture);
				scope.put("resultMsg", resultMsg);
				executeBoxed("onCreateWindow", onCreateWindow, scope);
				Object result = scope.result();
				if (result instanceof Boolean) return (Boolean) result;
			}
			return super.onCreateWindow(view, dialog, userGesture, resultMsg);
		}

		public void onGeolocationPermissionsHidePrompt()
		{
			if (onGeolocationPermissionsHidePrompt != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				executeBoxed("onGeolocationPermissionsHidePrompt", onGeolocationPermissionsHidePrompt, scope);
			}
			else super.onGeolocationPermissionsHidePrompt();
		}

		/**
		 * The handler gets the origin and the callback it can use to grant or deny that origin,
		 * and super runs only when no handler is set.
		 */
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			if (onGeolocationPermissionsShowPrompt != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("origin", origin);
				scope.put("callback", callback);
				executeBoxed("onGeolocationPermissionsShowPrompt", onGeolocationPermissionsShowPrompt, scope);
			}
			else super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		public void onHideCustomView()
		{
			if (onHideCustomView != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				executeBoxed("onHideCustomView", onHideCustomView, scope);
			}
			else super.onHideCustomView();
		}

		/**
		 * The JS dialog callbacks below follow one pattern: url, message and the JsResult go into
		 * the scope, and a Boolean result is returned, while anything else falls back to super. A
		 * handler that returns true takes over answering through result.
		 */
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			if (onJsAlert != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("url", url);
				scope.put("message", message);
				scope.put("result", result);
				executeBoxed("onJsAlert", onJsAlert, scope);
				Object r = scope.result();
				if (r instanceof Boolean) return (Boolean) r;
			}
			return super.onJsAlert(view, url, message, result);
		}

		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
		{
			if (onJsBeforeUnload != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("url", url);
				scope.put("message", message);
				scope.put("result", result);
				executeBoxed("onJsBeforeUnload", onJsBeforeUnload, scope);
				Object r = scope.result();
				if (r instanceof Boolean) return (Boolean) r;
			}
			return super.onJsBeforeUnload(view, url, message, result);
		}

		public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
		{
			if (onJsConfirm != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("url", url);
				scope.put("message", message);
				scope.put("result", result);
				executeBoxed("onJsConfirm", onJsConfirm, scope);
				Object r = scope.result();
				if (r instanceof Boolean) return (Boolean) r;
			}
			return super.onJsConfirm(view, url, message, result);
		}

		/**
		 * This works like the other dialogs with defaultValue added, and the JsPromptResult is how
		 * the handler supplies the text the user entered.
		 */
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{
			if (onJsPrompt != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("url", url);
				scope.put("message", message);
				scope.put("defaultValue", defaultValue);
				scope.put("result", result);
				executeBoxed("onJsPrompt", onJsPrompt, scope);
				Object r = scope.result();
				if (r instanceof Boolean) return (Boolean) r;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		/**
		 * When a handler is set, the superclass never sees the request, so the handler alone
		 * grants or denies it through request.
		 */
		public void onPermissionRequest(PermissionRequest request)
		{
			if (onPermissionRequest != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("request", request);
				executeBoxed("onPermissionRequest", onPermissionRequest, scope);
			}
			else super.onPermissionRequest(request);
		}

		public void onPermissionRequestCanceled(PermissionRequest request)
		{
			if (onPermissionRequestCanceled != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("request", request);
				executeBoxed("onPermissionRequestCanceled", onPermissionRequestCanceled, scope);
			}
			else super.onPermissionRequestCanceled(request);
		}

		/**
		 * From here through onRequestFocus, these notification callbacks always call super after
		 * the handler, so a handler adds to the default behaviour instead of replacing it.
		 */
		public void onProgressChanged(WebView view, int newProgress)
		{
			if (onProgressChanged != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				// newProgress is boxed to an Integer in the scope, and WebView reports it as a
				// percentage from 0 to 100.
				scope.put("newProgress", newProgress);
				executeBoxed("onProgressChanged", onProgressChanged, scope);
			}
			super.onProgressChanged(view, newProgress);
		}

		public void onReceivedIcon(WebView view, Bitmap icon)
		{
			if (onReceivedIcon != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("icon", icon);
				executeBoxed("onReceivedIcon", onReceivedIcon, scope);
			}
			super.onReceivedIcon(view, icon);
		}

		public void onReceivedTitle(WebView view, String title)
		{
			if (onReceivedTitle != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("title", title);
				executeBoxed("onReceivedTitle", onReceivedTitle, scope);
			}
			super.onReceivedTitle(view, title);
		}

		public void onRequestFocus(WebView view)
		{
			if (onRequestFocus != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				executeBoxed("onRequestFocus", onRequestFocus, scope);
			}
			super.onRequestFocus(view);
		}

		/**
		 * A handler replaces the default completely: it receives the custom view and the callback
		 * it uses to signal when that view is dismissed.
		 */
		public void onShowCustomView(View newView, android.webkit.WebChromeClient.CustomViewCallback callback)
		{
			if (onShowCustomView != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("newView", newView);
				scope.put("callback", callback);
				executeBoxed("onShowCustomView", onShowCustomView, scope);
			}
			else super.onShowCustomView(newView, callback);
		}

		/**
		 * The parameter webView shadows the client's field, so here "_ThisView_" and "view" hold
		 * the WebView passed in, not the one the client was built with.
		 */
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams)
		{
			if (onShowFileChooser != null)
			{
				Scope scope = makeNewScope();
				scope.put("_ThisView_", webView);
				scope.put("view", webView);
				scope.put("filePathCallback", filePathCallback);
				scope.put("fileChooserParams", fileChooserParams);
				executeBoxed("onShowFileChooser", onShowFileChooser, scope);
				Object r = scope.result();
				// A true result claims the request, and Android then expects filePathCallback to
				// be invoked. A non-Boolean result hands the request to super after the handler
				// has run.
				if (r instanceof Boolean) return (Boolean) r;
			}
			return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
		}
	}
}
