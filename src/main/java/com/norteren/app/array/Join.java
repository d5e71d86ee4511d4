/*
 * Evaluates the array argument and joins its elements into one string, which is stored as the
 * scope's result and returned. A null or undefined array short-circuits to defaultValue, falling
 * back to an empty string, before the separator is ever evaluated. Otherwise the separator falls
 * back to a comma. A script NativeArray is handled first, then a plain Java array read through
 * reflection, and any other type raises an AppError naming the array argument. Both loops apply
 * the same null and undefined substitution, so the two array kinds give the same text.
 */
package com.norteren.app.array;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.lang.reflect.Array;

import org.mozilla.javascript.NativeArray;

/**
 * Join array items with a separator. Similar to Javascript's 'join'.
 * 
 * Null or undefined elements are replaced with their string representations: "null" or "undefined".
 */
public class Join extends AppObject implements Action {

	private Action array;
	private Action separator;
	private Action defaultValue;

	@Override
	public Object execute(Scope scope) {
		// get the array
        Object theArray = executeIfAction(array, scope);
        if(theArray == null || ! isDefined(theArray)) {
        	String result = evalToString(defaultValue, "", scope);
    		scope.putResult(result);
    		if (debug()) {
    			debug("The array is null or undefined, use defaultValue");
    			debug("result: " + result);
    			}
    		// return
    		return scope.result();
        	}
        // get the separator
        String theSeparator = evalToString(separator, ",", scope);
        // join
        String result;
        if(theArray instanceof NativeArray) {
        		StringBuilder sb = new StringBuilder();
        		NativeArray arr = (NativeArray) theArray;
        		int n = arr.size();
        		for(int i = 0; i < n; i++) {
        			Object v = arr.get(i, arr);
        			if(v == null)
        				v = "null";
        			else if(! isDefined(v)) 
        				v = "undefined";
        			// The separator goes before every element except the first, so elements "a",
        			// null, "b" with separator "-" give "a-null-b", and an empty array gives an
        			// empty string.
        			if(i != 0)
        				sb.append(theSeparator);
        			sb.append(v.toString());
        			}
        		result = sb.toString();
            }
        else if(theArray.getClass().isArray()) {
        		StringBuilder sb = new StringBuilder();
                int n =  Array.getLength(theArray);
                for(int i = 0; i < n; i++) {
                	Object v = Array.get(theArray, i);
        			if(v == null)
        				v = "null";
        			else if(! isDefined(v)) 
        				v = "undefined";
        			if(i != 0)
        				sb.append(theSeparator);
                	sb.append(v.toString());
                	}
        		result = sb.toString();
        	}
        else 
        	throw new CommonNode.AppError("Wrong type for the array: " + typeOf(theArray), "array");
		// put it into the result
		scope.putResult(result);
		if (debug())
			debug("result: " + result);
		// return
		return scope.result();
	}
}
