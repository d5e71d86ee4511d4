/*
 * Action that puts the string held by its value field into the scope as the result and returns it;
 * value must be set.
 */
package com.norteren.app.string;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

public class Text extends AppObject implements Action {
		
	// ------------------- Fields -------------------
	
	private StringValue value;
	
	// ----------------------- Run ----------------------
	
	@Override
	public Object execute(Scope scope) {
		scope.putResult(value.getString());
		return scope.result();
	}
}
