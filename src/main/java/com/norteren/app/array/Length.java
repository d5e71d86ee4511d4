package com.norteren.app.array;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.lang.reflect.Array;
import java.util.List;

import org.mozilla.javascript.NativeArray;

/**
 * Get array length.
 * The array is specified as an argument of the node for the case when the
 * array is generated at the time and it can't first be assigned to a
 * variable and only then used.
*/
public class Length extends AppObject implements Action {

	private Action array;

	@Override
	public Object execute(Scope scope) {
		// get the array
        Object theArray = executeIfAction(array, scope);
        if(theArray == null)
        	throw new CommonNode.AppError("The array is null", "array");
        // get the length
        int length;
        if(theArray.getClass().isArray())
            length = Array.getLength(theArray);
        else if(theArray instanceof List)
        	length = ((List<?>) theArray).size();
        else {
        	// Objects other than Java arrays and lists are converted to script values and must
        	// come out as a NativeArray.
        	Object jsArray = easy.javaToJS(theArray);
			if (jsArray instanceof NativeArray) {
				NativeArray arr = (NativeArray) jsArray;
				length = (int) arr.getLength();
				} 
			else {
				debug("Unexpected object type: " + typeOf(theArray));
				throw new CommonNode.AppError("Expected an array, got " + typeOf(theArray), "array");
				}
        	}
		scope.putResult(length);
		if (debug())
			debug("length=" + length);
		// return
		return scope.result();
	}
}
