package com.norteren.app.array;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * Clear an array - remove all elements from it.
 * 
 * The array is specified as an argument of the node for the case when the array
 * is generated at the time and it can't first be assigned to a variable and
 * only then used.
 */
public class Clear extends AppObject implements Action {

	/** The array. */
	private Action array;

	/*
	 * (non-Javadoc)
	 * @see com.norteren.app.Action#execute(com.norteren.ab.easy.Scope)
	 */
	@Override
	public Object execute(Scope scope) {
		// get the array
		Object arr = executeIfAction(array, scope);
		if (arr == null)
			throw new CommonNode.AppError("The array is null", "array");
		if (arr.getClass().isArray())
			throw new CommonNode.AppError("Java arrays are not supported", "array");
		else if (arr instanceof NativeArray) {
			Scriptable a = (Scriptable) arr;
			// Setting length to 0 truncates the script array in place, so every reference to it
			// sees it empty.
			a.put("length", a, 0);
		} else		
			throw new CommonNode.AppError("Expected an array, got " + typeOf(arr), "array");
		// The same array is returned, not a new one.
		scope.putResult(arr);
		if (debug())
			debug("array is cleared");
		return scope.result();
	}
}
