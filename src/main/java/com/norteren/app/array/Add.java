package com.norteren.app.array;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.util.List;

import org.mozilla.javascript.NativeArray;

/**
 * Add a value to an array.
 * 
 * The array is specified as an argument of the node for the case when the
 * array is generated at the time and it can't first be assigned to a
 * variable and only then used.
 */

public class Add extends AppObject implements Action {

	/** The array. */
	private Action array;
	
	/** The index. */
	private Action index;
	
	/** The value. */
	private Action value;

	/* (non-Javadoc)
	 * @see com.norteren.app.Action#execute(com.norteren.ab.easy.Scope)
	 */
	@Override
	public Object execute(Scope scope) {
		// get the array
        Object theArray = executeIfAction(array, scope);
        if(theArray == null)
        	throw new CommonNode.AppError("The array is null", "array");
        // get the index
        Integer theIndex = evalToInteger(index, null, scope);
        // A null index means append; a negative index is rejected, but there is no upper bound
        // check here.
        if(theIndex != null && theIndex < 0)
        	throw new CommonNode.AppError("The index is negative: " + theIndex);
		// get the value
        Object theValue = executeIfAction(value, scope, true);
		// add to the array and return
        if(theArray.getClass().isArray()) {
        	// Java arrays have a fixed size, so inserting is refused rather than attempted.
        	throw new CommonNode.AppError("'Add' not supported for java arrays");
            }
        else if(theArray instanceof NativeArray)
        {
        	NativeArray na = (NativeArray) theArray;
                int len = (int) na.getLength();
                int idx = (theIndex == null) ? len : theIndex;
                // An index past the end is clamped, e.g. length 3 and index 10 inserts at 3.
                if(idx > len) idx = len;
                // Shifts elements up one place from the end downwards, so no element is
                // overwritten before it is moved; e.g. length 3 and index 1 moves 2 to 3, then 1
                // to 2.
                for (int i = len; i > idx; i--)
                	na.put(i, na, na.get(i - 1, na));
                na.put(idx, na, theValue);
            }
        else if(theArray instanceof List) {
        	@SuppressWarnings("unchecked")
			List<Object> lst = (List<Object>) theArray;
            int len = lst.size();
            int idx = (theIndex == null) ? len : theIndex;
            if(idx > len) idx = len;
            // List insertion shifts later elements itself, so only the clamp is needed here.
            lst.add(idx,  theValue);
        	}
        else {
        	throw new CommonNode.AppError("Not an array: " + typeOf(theArray));
        	}
		// put it into the result
		scope.putResult(theValue);
		if (debug())
			debug("index=" + theIndex + ", value=" + theValue);
		// return
		return scope.result();
	}
}
