/*
 * Reloads the page in the WebView found through viewId, and throws an AppError if no view is found
 * or the view is not a WebView.
 */
package com.norteren.app.web_view;

import android.view.View;
import android.webkit.WebView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Reload extends AppObject implements Action
{
	private Action viewId;

	@Override public Object execute (Scope scope)
	{
		View view = evalToView (viewId, scope);
        if (view == null)
            throw new CommonNode.AppError ("The view not found, viewId="+viewId, "viewId");
		if (!(view instanceof WebView))
			throw new CommonNode.AppError ("The view is not an instance of WebView");
		((WebView) view).reload();
        if (debug()) debug("Reloaded");
		// This action puts nothing into the scope, so whatever result the scope already holds is
		// returned.
		return scope.result();
	}
}
