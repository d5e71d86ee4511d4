/*
 * Sets an evaluated Drawable as the background of the resolved view.
 */
package com.norteren.app.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class SetBackground extends ViewAction {

	@Override
	public Object execute(Scope scope) {
		// The drawable is evaluated before the view is resolved.
		Drawable theDrawable = evalToDrawable(drawable, scope);
		View view = getView(scope);
		// setBackgroundDrawable is the older View API, deprecated in favour of setBackground.
		view.setBackgroundDrawable(theDrawable);
		if (debug())
			debug("Background set to " + theDrawable + " on view=" + view);
		return scope.result();
	}

	private Action drawable;

}
