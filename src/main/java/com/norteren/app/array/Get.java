package com.norteren.app.array;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.lang.reflect.Array;
import java.util.List;

import org.mozilla.javascript.Scriptable;

/**
 * Extract a value from an array.
 * 
 * The array is specified as an argument of the node for the case when the
 * array is generated at the time and it can't first be assigned to a
 * variable and only then used.
 */
public class Get extends AppObject implements Action {

	private Action array;
	private Action index;

	@Override
	public Object execute(Scope scope) {
		// get the array
        Object theArray = executeIfAction(array, scope);
        if(theArray == null)
        	throw new CommonNode.AppError("The array is null", "array");
        // get the index
        Integer theIndex = evalToInteger(index, null, scope);
        if(theIndex == null)
        	throw new CommonNode.AppError("The index is null", "index");
		// get the value
        Object value;
        if(theArray.getClass().isArray()) {
        	// The index is not range checked here; Array.get, List.get and the script get handle
        	// out of range values their own way.
        	value = Array.get(theArray, theIndex);
            }
        else if(theArray instanceof List) {
        	value = ((List<?>) theArray).get(theIndex);
        	}
        else {
        	// Other objects are converted to script values; anything that is not a Scriptable
        	// afterwards is rejected.
        	Object jsArray = easy.javaToJS(theArray);
        	if(! (jsArray instanceof Scriptable)) {
        		debug("Unexpected object type: " + typeOf(theArray));
        		throw new CommonNode.AppError("Expected an array, got " + typeOf(theArray), "array");
        		}
    		Scriptable so = (Scriptable) jsArray;
        	value = so.get(theIndex, so);
        	}
		// put it into the result
		scope.putResult(value);
		if (debug())
			debug("index=" + theIndex + ", value=" + value);
		// return
		return scope.result();
	}
}
