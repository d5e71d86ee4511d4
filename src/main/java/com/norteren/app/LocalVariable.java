/*
 * Declares a variable in the scope. It evaluates init, using null when init is absent, stores the
 * value under name, and also returns it as the scope result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class LocalVariable extends AppObject implements Action {
	private StringValue name;
	private Action init;
	
	public Object execute(Scope scope) {
		// name is checked first because its string is needed to store the value.
		if (name == null)
			throw new AppError("Missing name", "name");
		Object initValue = null;
		if (init != null) {
			initValue = executeIfAction(init, scope);
			if (debug())
				debug(name + "=" + initValue);
		} else if (debug())
			debug(name + "=null (default value)");
		scope.put(name.getString(), initValue);
		scope.putResult(initValue);
		return initValue;
	}
	
	/**
	 * Requires name to be set.
	 */
	public String getName() {return name.getString();}
	
}
