/*
 * Reads a global variable by name and makes it the result. It also exposes the variable's hidden
 * self entry as an observable child, so observers can react to changes.
 */
package com.norteren.app.variable;

import com.norteren.ab.easy.Observable;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.StringValue;
import com.norteren.app.Variable;

import java.util.ArrayList;
import java.util.Iterator;

public class Get extends AppObject implements Action {

	private StringValue name;

	@Override
	public Object execute(Scope scope) {
        Object value = easy.getGlobal().get(name.getString());
        scope.putResult(value);
        if (debug()) debug(name + ":" + value);
        return scope.result();
	}

	@Override
	public Iterator<Observable> getObservableChildren() {
		ArrayList<Observable> children = new ArrayList<Observable>();
		// The observable is stored under a separate hidden name, not under the plain variable
		// name.
		Object var = easy.getGlobal().get(Variable.hiddenSelfName(name.getString()));
		// The returned iterator has one element when the hidden entry is Observable, and otherwise
		// none.
		if (var instanceof Observable) {
			children.add((Observable)var);
			if (debug()) debug("Variable " + name + " is being observed");
		} else {
			if (debug()) debug("Cannot observe variable " + name);
		}
		return children.iterator();		
	}
}
