package com.norteren.app.array;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.lang.reflect.Array;
import java.util.List;

import org.mozilla.javascript.NativeArray;

/**
 * Set an array element.
 * 
 * The array is specified as an argument of the node for the case when the
 * array is generated at the time and it can't first be assigned to a
 * variable and only then used.
 */
public class Set extends AppObject implements Action {

	private Action array;
	private Action index;
	private Action value;

	@Override
	public Object execute(Scope scope) {
		// get the array
        Object theArray = executeIfAction(array, scope);
        if(theArray == null)
        	throw new CommonNode.AppError("The array is null", "array");
        // get the index
        Integer theIndex = evalToInteger(index, null, scope);
        if(theIndex == null)
        	throw new CommonNode.AppError("The index is not an integer number", "index");
        // Negative indices are rejected; the upper bound is left to the array or list, and the
        // script array path may grow the array.
        if(theIndex < 0)
        	throw new CommonNode.AppError("The index is negative: " + theIndex);
		// get the value
        Object theValue = executeIfAction(value, scope, true);
		// put it into the array
        if(theArray.getClass().isArray()) {
        	Array.set(theArray, theIndex, theValue);
            }
        else if(theArray instanceof NativeArray) {
        	NativeArray na = (NativeArray) theArray;
            // A script array accepts any non-negative index and grows its length to fit.
            na.put(theIndex, na, theValue);
            }
        else if(theArray instanceof List) {
        	@SuppressWarnings("unchecked")
			List<Object> lst = (List<Object>) theArray;
            // List.set does not grow the list, so the index must already be within its size.
            lst.set(theIndex, theValue);
        	}
        else {
        	throw new CommonNode.AppError("Not an array: " + typeOf(theArray));
        	}
		// put the value into the result
		scope.putResult(theValue);
		if (debug())
			debug("index=" + theIndex + ", value=" + theValue);
		// return
		return scope.result();
	}
}
