/*
 * An action node whose execute does nothing and always returns null.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class JavaInterface extends AppObject implements Action {
	@Override
	public Object execute(Scope scope) {
		return null;
	}
}
