package com.norteren.app.array;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.util.List;

import org.mozilla.javascript.NativeArray;

/**
 * Remove item(s) from an array. Similar to Javascript's 'splice'.
 * 
 * The array is specified as an argument of the node for the case when the
 * array is generated at the time and it can't first be assigned to a
 * variable and only then used.
 */
public class Remove extends AppObject implements Action {

	private Action array;
	private Action index;
	private Action count;

	@Override
	public Object execute(Scope scope) {
		// get the array
        Object theArray = executeIfAction(array, scope);
        if(theArray == null)
        	throw new CommonNode.AppError("The array is null", "array");
        // get the index
        Integer theIndex = evalToInteger(index, null, scope);
        // A missing index removes from the end; for a script array, as in splice, nothing past the
        // end is removed.
        if(theIndex != null && theIndex < 0)
        	throw new CommonNode.AppError("The index is negative: " + theIndex);
		// get the count
        Integer theCount = evalToInteger(count, null, scope);
		// remove from the array
        if(theArray.getClass().isArray())
        	throw new CommonNode.AppError("'Remove' not supported for java arrays");
        else if(theArray instanceof NativeArray)	{
        		NativeArray na = (NativeArray) theArray;
                int len = (int) na.getLength();
                // Count defaults to 1; with no index the last cnt elements go, e.g. length 5 and
                // count 2 removes indices 3 and 4.
                int cnt = theCount != null ? (int)theCount : 1;
                int idx = (theIndex == null) ? len - cnt : theIndex;
                cnt = Math.max(0, Math.min(cnt, len - idx));
                // Moves the tail down by cnt and then shortens length, which drops the now
                // duplicated last cnt slots.
                for (int i = idx + cnt; i < len; i++)
                	na.put(i - cnt, na, na.get(i, na));
                na.put("length", na, len - cnt);
            }
        else if(theArray instanceof List) {
        		@SuppressWarnings("unchecked")
				List<Object> lst = (List<Object>) theArray;
                int len = lst.size();
                int cnt = theCount != null ? (int)theCount : 1;
                int idx = (theIndex == null) ? len - cnt : theIndex;
                // Removing at the same index cnt times removes cnt consecutive elements, since
                // each removal shifts the rest down.
                for (int i = 0; i < cnt; i++)
                	lst.remove(idx);
            }
        else
        	throw new CommonNode.AppError("Not an array: " + typeOf(theArray));
		// put it into the result
		scope.putResult(theArray);
		if (debug())
			debug("removed index=" + theIndex + ", count=" + theCount);
		// return
		return scope.result();
	}
}
