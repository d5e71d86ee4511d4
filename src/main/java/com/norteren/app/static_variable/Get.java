/*
 * Reads the value stored under the configured name in the shared Easy.sharedData store, makes it
 * the scope's result and returns it, and logs the name, type and value in debug mode.
 */
package com.norteren.app.static_variable;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

public class Get extends AppObject implements Action {
		
	// ------------------- Fields -------------------
	
	private StringValue name;
	
	// ----------------------- Run ----------------------
	
	@Override
	public Object execute(Scope scope) {		
		Object val = Easy.sharedData.get(name.getString());
		scope.putResult(val);
		if (debug())
			debug("Retrieving static variable '"+name+"', value type="+typeOf(val)+", value="+val);
		return scope.result();
	}
}
