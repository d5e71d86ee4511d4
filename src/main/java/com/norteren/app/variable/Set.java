/*
 * Evaluates a value and stores it as a global variable under the given name. The value is also
 * written to the scope and returned.
 */
package com.norteren.app.variable;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

public class Set extends AppObject implements Action {

	private StringValue name;
	private Action value;

	@Override
	public Object execute(Scope scope) {
	    // The name check comes first, so the value is never evaluated for a nameless assignment.
	    if (name == null || name.isEmpty())
	        throw new AppError("The name is null or empty", "name");
		// The value may be an action, which is run, or a plain object, which is used as it is.
		Object val = executeIfAction(value, scope);
		if (debug()) debug("Assigning global variable '" + name + "', value type=" + typeOf(val) + ", value=" + val);
        easy.getGlobal().put(name.getString(), val);
        scope.putResult(val);
        if (debug()) debug(name + " = " + val);
		return val;
	}

}
