/*
 * Fires a named event carrying JSON-encoded data into web content through the activity's JS
 * bridge. When the webView field resolves to a view, the event targets that view; otherwise the
 * bridge's untargeted fireEvent is used. The name must be non-empty. If the data cannot be
 * stringified, for example because it has circular references, {} is sent instead.
 */
package com.norteren.app.web_view;

import android.view.View;

import com.norteren.ab.JSActivity;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

import org.mozilla.javascript.NativeJSON;

public class DispatchEvent extends AppObject implements Action
{
	private StringValue name;
	private Action data;
	private Action webView;

	@Override
	public Object execute(Scope scope)
	{
		// The bridge comes from the activity, so the action fails outright when no activity is
		// present.
		if (easy.activity == null)
			throw new AppError("This action can only be executed in an activity");
		JSActivity jsActivity = (JSActivity) easy.activity.getJSActivity();
		String theName = evalToString(name, null, scope);
		if (theName == null || theName.length() == 0)
			throw new AppError("The name is null or empty", "name");
		View theWebView = evalToView(webView, scope);
		Object theData = executeIfAction(data, scope);
		String theDetail = "{}";
		try {
			theDetail = "" + NativeJSON.stringify(easy.cx(), scope.toScriptable(), theData, null, null);
		} catch (Throwable t) {
			if (debug())
				debug("Failed to convert data to JSON, most likely due to circular references", "data");
		}
		if (theWebView != null)
			jsActivity.fireEvent(theWebView, theName, theDetail);
		else
			jsActivity.fireEvent(theName, theDetail);
		if (debug())
			debug("Dispatched name=" + name + ", webView=" + webView + ", data=" + theDetail);
		return null;
	}
}
