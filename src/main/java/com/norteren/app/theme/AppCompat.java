/*
 * A Style that also implements ThemeSource; execute and getAttributeValue both throw an Error
 * rather than returning.
 */
package com.norteren.app.theme;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Style;
import com.norteren.app.ThemeSource;

public class AppCompat extends Style implements ThemeSource {

	// ----------------------- Run ----------------------

	@Override
	public Object execute(Scope scope) {
		throw new Error("Not implemented");
	}

	@Override
	public String getAttributeValue() {
		throw new Error("Not implemented");
	}
}
