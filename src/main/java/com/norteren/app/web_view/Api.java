/*
 * Registers optional JavaScript bridge objects on a WebView according to a set of on/off flags.
 * addInterfaces checks each flag in turn. It either adds an existing object directly (the activity
 * bridge, the view client or the chrome client) or has addInterface load a bridge class by name,
 * construct it with the WebView and register it. Every registered object is also reported to the
 * client as sensitive when that client is an EasyWebViewClient.
 */
package com.norteren.app.web_view;

import android.util.Log;
import android.webkit.WebView;

import com.norteren.ab.easy.EasyWebViewClient;
import com.norteren.ab.easy.JSControl;
import com.norteren.ab.easy.JSWebView;
import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Api extends AppObject
{
	private BooleanValue activity;
	private BooleanValue alarm;
	private BooleanValue bitmaps;
	private BooleanValue clipboard;
	private BooleanValue control;
	private BooleanValue dialogs;
	private BooleanValue download;
	private BooleanValue files;
	private BooleanValue fileProvider;
	private BooleanValue location;
	private BooleanValue log;
	private BooleanValue network;
	private BooleanValue notification;
	private BooleanValue reflect;
	private BooleanValue sensors;
	private BooleanValue toast;
	private BooleanValue vibrate;
	private BooleanValue viewPager;
	private BooleanValue webView;
	private BooleanValue webViewClient;
	private BooleanValue webChromeClient;

	/**
	 * An unset flag counts as off, so a bridge is enabled only when its flag is present and true.
	 */
	private boolean isOn(BooleanValue flag)
	{
		return flag != null && flag.getBoolean();
	}

	/**
	 * Needs a public constructor that takes a single WebView. Any lookup or construction failure
	 * is logged and yields null instead of throwing.
	 */
	private Object addInterface(WebView webView, android.webkit.WebViewClient webViewClient, String className, String defaultName)
	{
		try {
			Class cls = Class.forName(className);
			Constructor ctor = cls.getConstructor(WebView.class);
			Object object = ctor.newInstance(webView);
			// With no given name, the JavaScript name is the class's simple name wrapped in
			// underscores; for example, com.norteren.ab.JSToast becomes _JSToast_.
			String name = defaultName != null ? defaultName : ("_" + cls.getSimpleName() + "_");
			webView.addJavascriptInterface(object, name);
			if (webViewClient instanceof EasyWebViewClient) {
				((EasyWebViewClient) webViewClient).addSensitiveInterface(name, object);
			}
			return object;
		} catch (ClassNotFoundException e) {
			Log.e("Api", "error", e);
		} catch (InvocationTargetException e) {
			Log.e("Api", "error", e);
		} catch (IllegalAccessException e) {
			Log.e("Api", "error", e);
		} catch (InstantiationException e) {
			Log.e("Api", "error", e);
		} catch (NoSuchMethodException e) {
			Log.e("Api", "error", e);
		}
		return null;
	}

	public void addInterfaces(WebView webView, android.webkit.WebViewClient webViewClient, android.webkit.WebChromeClient webChromeClient)
	{
		if (isOn(activity)) {
			Object jsActivity = easy.activity.getJSActivity();
			webView.addJavascriptInterface(jsActivity, "_JSActivity_");
			if (webViewClient instanceof EasyWebViewClient) {
				((EasyWebViewClient) webViewClient).addSensitiveInterface("_JSActivity_", jsActivity);
			}
		}
		if (isOn(alarm))
			addInterface(webView, webViewClient, "com.norteren.ab.JSAlarm", null);
		if (isOn(bitmaps)) {
			addInterface(webView, webViewClient, "com.norteren.ab.JSBitmaps", null);
			// Both bitmap bridges are attempted independently, so a missing class only logs an
			// error and the other bridge is still added.
			addInterface(webView, webViewClient, "com.norteren.support4.JSBitmaps4", null);
		}
		if (isOn(clipboard))
			addInterface(webView, webViewClient,"com.norteren.ab.JSClipboard", null);
		if (isOn(control)) {
			// The control and WebView bridges need setup with the shared easy object after
			// construction, which addInterface itself does not do.
			JSControl jsControl = (JSControl) addInterface(webView, webViewClient, "com.norteren.ab.easy.JSControl", null);
			jsControl.setup(easy);
		}
		if (isOn(dialogs))
			addInterface(webView, webViewClient, "com.norteren.support7.JSDialog", null);
		if (isOn(download))
			addInterface(webView, webViewClient, "com.norteren.ab.JSDownload", null);
		if (isOn(files))
			addInterface(webView, webViewClient, "com.norteren.ab.JSFiles", null);
		if (isOn(fileProvider))
			addInterface(webView, webViewClient, "com.norteren.support4.JSFileProvider", null);
		if (isOn(location))
			addInterface(webView, webViewClient, "com.norteren.ab.JSLocation", null);
		if (isOn(log))
			addInterface(webView, webViewClient, "com.norteren.ab.JSLog", null);
		if (isOn(network))
			addInterface(webView, webViewClient, "com.norteren.ab.JSNetwork", null);
		if (isOn(notification))
			addInterface(webView, webViewClient, "com.norteren.support4.JSNotification", null);
		if (isOn(reflect))
			addInterface(webView, webViewClient, "com.norteren.ab.JSReflect", null);
		if (isOn(sensors))
			addInterface(webView, webViewClient, "com.norteren.ab.JSSensors", null);
		if (isOn(toast))
			addInterface(webView, webViewClient, "com.norteren.ab.JSToast", null);
		if (isOn(vibrate))
			addInterface(webView, webViewClient, "com.norteren.ab.JSVibrator", null);
		if (isOn(viewPager))
			addInterface(webView, webViewClient, "com.norteren.support4.JSViewPager", null);
		// this.webView is the flag field, while the unqualified webView is the WebView parameter
		// being configured; the same split applies to the two client flags below.
		if (isOn(this.webView)) {
			JSWebView jsWebView = (JSWebView) addInterface(webView, webViewClient, "com.norteren.ab.easy.JSWebView", null);
			jsWebView.setup(easy);
		}
		if (isOn(this.webViewClient)) {
			// The client objects themselves are exposed to JavaScript under fixed names, bypassing
			// the reflective addInterface path.
			webView.addJavascriptInterface(webViewClient, "_WebViewClient_");
			if (webViewClient instanceof EasyWebViewClient) {
				((EasyWebViewClient) webViewClient).addSensitiveInterface("_WebViewClient_", webViewClient);
			}
		}
		if (isOn(this.webChromeClient)) {
			webView.addJavascriptInterface(webChromeClient, "_WebChromeClient_");
			if (webViewClient instanceof EasyWebViewClient) {
				((EasyWebViewClient) webViewClient).addSensitiveInterface("_WebChromeClient_", webChromeClient);
			}
		}
	}
}
