/*
 * Loads a URL into a WebView: it finds the view through viewId and checks that it is a WebView. It
 * then evaluates the url action, unwraps a URL object one level, and passes the value's string
 * form to loadUrl.
 */
package com.norteren.app.web_view;

import android.view.View;
import android.webkit.WebView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.URL;

public class LoadURL extends AppObject implements Action
{
	private Action viewId;
	private Action url;

	@Override public Object execute (Scope scope)
	{
		View view = evalToView (viewId, scope);
        if (view == null)
            throw new CommonNode.AppError ("The view not found, viewId="+viewId, "viewId");
		if (!(view instanceof WebView))
			throw new CommonNode.AppError ("The view is not an instance of WebView");
        Object theUrl = executeIfAction(url, scope);
        // A URL object is evaluated once more through its getUrl(), so the null check below
        // applies to the unwrapped value.
        if (theUrl instanceof URL) theUrl=executeIfAction(((URL)theUrl).getUrl(), scope);
		if (theUrl == null) throw new CommonNode.AppError("The URL is null", "url");
		((WebView) view).loadUrl(theUrl.toString());
        if (debug()) debug("Loaded URL="+theUrl);
		return scope.result();
	}
}
