/*
 * Evaluates the value action and stores the result in the shared Easy.sharedData store under the
 * configured name. A null value removes that name instead of being stored. The evaluated value
 * also becomes the scope's result.
 */
package com.norteren.app.static_variable;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.StringValue;

public class Set extends AppObject implements Action {
		
	// ------------------- Fields -------------------
	
	private StringValue name;
	private Action value;
	
	// ----------------------- Run ----------------------
	
	@Override
	public Object execute(Scope scope) {
		// The name is checked first, so a missing or empty name fails before the value action ever
		// runs.
		if (name==null || name.isEmpty())
			throw new CommonNode.AppError("The name is null or empty", "name");
		Object val = executeIfAction(value, scope);
		scope.putResult(val);
		String key = name.getString();
		if (val==null) {
			Easy.sharedData.remove(key);
			if (debug())
				debug("Removed static variable "+key);
		} else {
			Easy.sharedData.put(key, val);
			if (debug())
				debug("Assigned static variable '"+key+"', value type="+typeOf(val)+", value="+val);
		}
		return scope.result();
	}
}
