/*
 * Wraps one boolean: execute puts it into the scope as the result, and the attribute form gives
 * "true" or "false".
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class BooleanValue extends PrimitiveValue implements AttributeSource {
	private boolean value_;

	public Object execute(Scope scope) {
		scope.putResult(value_);
		return scope.result();
	}

	public String getAttributeValue() {
		return value_ + "";
	}

	public boolean getBoolean() {
		return value_;
	}
}
