/*
 * Binds the next positional script argument to a local variable: successive Argument actions in
 * one scope take arguments[0], arguments[1] and so on, tracked by a hidden index.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class Argument extends LocalVariable implements Action {

	public Object execute(Scope scope) {
		Object value = null;

		int index = 0;
		if (scope.has(INDEX)) index = (Integer) scope.get(INDEX);

		Object[] args = (Object[]) scope.get("arguments");
		// Past the end the value stays null; for example, with two arguments the third Argument
		// gets null.
		if (args.length > index) value = args[index];

		scope.put(INDEX, index + 1);
		scope.put(getName(), value);

		scope.putResult(value);
		return scope.result();
	}

	private static final String INDEX = "_argIndex_";
}
