/*
 * Sets the resolved view's background to an evaluated int color.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class SetBackgroundColor extends ViewAction {

	@Override
	public Object execute(Scope scope) {
		Integer theColor = evalToIntColor(color, null, scope);
		// The color is checked before the view is resolved.
		if (theColor == null) throw new AppError("The color is null or of wrong type", "color");
		View view = getView(scope);
		view.setBackgroundColor(theColor);
		if (debug())
			debug("Background color set to #" + Integer.toHexString(theColor) + " on view=" + view);
		return scope.result();
	}

	private Action color;

}
