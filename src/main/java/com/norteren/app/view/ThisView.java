/*
 * Puts the View stored in the scope under the _ThisView_ key as the action's result, and raises an
 * error when that entry is not a View.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class ThisView extends AppObject implements Action
{
	public Object execute(Scope scope)
	{
		Object view = scope.get("_ThisView_");
		if (view instanceof View) {
			scope.putResult(view);
			if (debug())
				debug("view=" + view);
			return scope.result();
		}
		throw new AppError("The value is not available");
	}
}
