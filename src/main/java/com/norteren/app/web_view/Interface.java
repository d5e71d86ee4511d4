/*
 * Registers a JavaScript interface on a WebView: it runs the object action and adds its result
 * under the configured name.
 */
package com.norteren.app.web_view;

import android.webkit.WebView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

public class Interface extends AppObject
{
	private StringValue name;
	private Action object;

	public void setup(WebView wv, Scope scope, android.webkit.WebViewClient client)
	{
		executeBoxed("object", object, scope);
		wv.addJavascriptInterface(scope.result(), name.getString());
	}
}
