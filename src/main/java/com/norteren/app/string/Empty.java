/*
 * Action that sets the empty string as the scope's result and returns it.
 */
package com.norteren.app.string;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Empty extends AppObject implements Action {
	
	// ----------------------- Run ----------------------
	
	@Override
	public Object execute(Scope scope) {
		scope.putResult("");
		return scope.result();
	}
}
