/*
 * Resolves the target view and, if it is a TextView, sets its text to the evaluated text action.
 * An unset text falls back to the empty string, and any other view type raises an AppError. The
 * scope's result is returned unchanged.
 */
package com.norteren.app.text_view;

import android.view.View;
import android.widget.TextView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.CommonNode;
import com.norteren.app.view.ViewAction;

public class SetText extends ViewAction {
	
	// ------------------- Fields -------------------
	
	private Action text;
	
	// ----------------------- Run ----------------------
	
	@Override
	public Object execute(Scope scope) {
		View view = getView(scope);
		if (!(view instanceof TextView))
			throw new CommonNode.AppError("Wrong view type: "+view.getClass().getName(), "view");
		String value = evalToString(text, "", scope);
		((TextView)view).setText(value);
		return scope.result();
	}
}
