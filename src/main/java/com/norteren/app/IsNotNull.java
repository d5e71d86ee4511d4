/*
 * Evaluates value and puts Boolean true into the scope result when it is non-null, otherwise
 * false, and returns that Boolean.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class IsNotNull extends AppObject implements Action {
	private Action value;

	public Object execute(Scope scope) {
		scope.putResult(executeIfAction(value, scope)!=null);
		if (debug())
			debug("Evaluated to " + scope.result());
		return scope.result();
	}
}
