/*
 * Evaluates the configured view and removes it from the window manager. A missing view field
 * throws an AppError, while a view that evaluates to null is skipped without error. The scope's
 * result is returned unchanged.
 */
package com.norteren.app.system_overlay;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Destroy extends AppObject implements Action {

	// ------------------- Fields -------------------

	private Action view;

	// ----------------------- Run ----------------------

	@Override
	public Object execute(Scope scope) {
		final WindowManager windowManager = (WindowManager) easy.context.getSystemService(Context.WINDOW_SERVICE);

		if (view == null)
			throw new CommonNode.AppError("The 'view' field is not specified");
		View theView = evalToView(view, scope);
		if (debug())
			debug("removing view="+theView+", type="+typeOf(theView));

		if (theView != null)
			windowManager.removeView(theView);

		return scope.result();
	}
}
