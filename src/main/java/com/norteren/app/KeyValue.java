/*
 * Holds a key and a value as actions. getKey evaluates the key to a string and throws AppError
 * when it yields null, while getValue evaluates the value as is. Both also leave their result in
 * the scope.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class KeyValue extends AppObject {
	private Action key, value;

	public String getKey(Scope scope) {
		String theKey = evalToString(key, null, scope);
		if (theKey == null)
			throw new AppError("Invalid value for key, must evaluate to String", "key");
		scope.putResult(theKey);
		return theKey;
	}
	
	public Object getValue(Scope scope) {
		Object theValue = executeIfAction(value, scope);
		scope.putResult(theValue);
		return theValue;
	}
}
