/*
 * Resolves the target view through getView and, if it is a TextView, stores its current text as a
 * String in the scope result. Any other view type raises an AppError.
 */
package com.norteren.app.text_view;

import android.view.View;
import android.widget.TextView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.CommonNode;
import com.norteren.app.view.ViewAction;

public class GetText extends ViewAction {
	
	public GetText() {
	}
	
	// ----------------------- Run ----------------------
	
	@Override
	public Object execute(Scope scope) {
		View view = getView(scope);
		if (!(view instanceof TextView))
			throw new CommonNode.AppError("Wrong view type: "+view.getClass().getName(), "view");
		scope.putResult(((TextView)view).getText().toString());
		return scope.result();
	}
}
