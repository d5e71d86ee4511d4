package com.norteren.app.array;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.lang.reflect.Array;
import java.util.Arrays;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * Copy an array. It returns a new array. It can copy part of the
 * array, not necessarily the whole.
 * 
 * The array is specified as an argument of the node for the case when the array
 * is generated at the time and it can't first be assigned to a variable and
 * only then used.
 */
public class CopyOf extends AppObject implements Action {

	/** The array. */
	private Action array;
	/** The fromIndex. */
	private Action fromIndex;
	/** The toIndex. */
	private Action toIndex;
	/** As Java array. */
	private Action asJavaArray;

	/*
	 * (non-Javadoc)
	 * @see com.norteren.app.Action#execute(com.norteren.ab.easy.Scope)
	 */
	@Override
	public Object execute(Scope scope) {
		// get the array
		Object arr = executeIfAction(array, scope);
		// get the indices
		Integer fromIdx = null;
		// The indices are evaluated before the null check of the array, so an index error is
		// reported first.
		if (fromIndex != null) {
			fromIdx = evalToInteger(fromIndex, null, scope);
			if (fromIdx == null)
				throw new CommonNode.AppError("fromIndex is not an integer number",
						"fromIndex");
		}
		Integer toIdx = null;
		if (toIndex != null) {
			toIdx = evalToInteger(toIndex, null, scope);
			if (toIdx == null)
				throw new CommonNode.AppError("toIndex is not an integer number", "toIndex");
		}
		if (arr == null)
			throw new CommonNode.AppError("The array is null", "array");
		// use java
		boolean asJava = evalToBoolean(asJavaArray, false, scope);
		// act
		Object copy;
		int cnt;
		if (arr.getClass().isArray()) {
			// java
			int len = Array.getLength(arr);
			int from = fromIdx == null ? 0 : fromIdx;
			int to = toIdx == null ? len : toIdx;
			// Indices form a half-open range: from 1 to 3 copies the elements at 1 and 2, a count
			// of 2.
			if (from > to)
				throw new CommonNode.AppError("fromIndex is greater than toIndex: "
						+ fromIdx + ">" + toIdx);
			// Only the upper end is checked against the length; a negative from is not checked
			// here.
			if (to > len)
				throw new CommonNode.AppError("toIndex is greater than the array length: "
						+ toIdx + ">" + len);
			cnt = to - from;
			if (asJava) {
				// This path casts to Object[], so arrays of primitives cannot be copied as Java
				// arrays.
				copy = Arrays.copyOfRange((Object[]) arr, from, to);
			} else {
				Scriptable result = easy.newArray();
				// Array.get boxes primitive elements, so primitive arrays can still be copied into
				// a script array.
				for (int i = from, j = 0; i < to; j++, i++) {
					result.put(j, result, Array.get(arr, i));
				}
				copy = result;
			}
		} else if (arr instanceof NativeArray) {
			Scriptable a = (Scriptable) arr;
			int len = (int) (double) (Double) (a.get("length", a));
			int from = fromIdx == null ? 0 : fromIdx;
			int to = toIdx == null ? len : toIdx;
			if (from > to)
				throw new CommonNode.AppError("fromIndex is greater than toIndex: "
						+ fromIdx + ">" + toIdx);
			if (to > len)
				throw new CommonNode.AppError("toIndex is greater than the array length: "
						+ toIdx + ">" + len);
			cnt = to - from;
			if (asJava) {
				// Builds an Object[] of exactly cnt slots, filled in order from the source range.
				copy = Array.newInstance(Object.class, cnt);
				for (int i = from, j = 0; i < to; j++, i++) {
					Array.set(copy, j, a.get(i, a));
				}
			} else {
				Scriptable result = easy.newArray();
				for (int i = from, j = 0; i < to; j++, i++) {
					result.put(j, result, a.get(i, a));
				}
				copy = result;
			}
		} else
			throw new CommonNode.AppError("Not an array: " + typeOf(arr), "array");
		scope.putResult(copy);
		if (debug())
			debug("returning an array of " + cnt + " elements");
		// return
		return scope.result();
	}
}
