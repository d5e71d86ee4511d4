package com.norteren.app.array;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import org.mozilla.javascript.Scriptable;

/**
 * Copy an array into the destination array, or into a new array if no
 * destination is given. It returns the destination.
 * 
 * The array is specified as an argument of the node for the case when the array
 * is generated at the time and it can't first be assigned to a variable and
 * only then used.
 */
public class Copy extends AppObject implements Action {

	/** The source. */
	private Action source;

	/** The destination. */
	private Action destination;

	/*
	 * (non-Javadoc)
	 * @see com.norteren.app.Action#execute(com.norteren.ab.easy.Scope)
	 */
	@Override
	public Object execute(Scope scope) {
		// get the source array
		Object src = executeIfAction(source, scope);
		if (src == null)
			throw new CommonNode.AppError("The source is null", "source");
		// get the destination array
		Scriptable dst = (Scriptable) executeIfAction(destination, scope);
		// A missing destination gets a new array; a given one is emptied first, so it ends up with
		// exactly the source elements.
		if (dst == null)
			dst = easy.newArray();
		else
			// truncate the destination array
			dst.put("length", dst, 0);
		if (src.getClass().isArray()) {
			// java array
			throw new CommonNode.AppError("Java arrays are not supported", "src");
		} else if (src instanceof Scriptable) {
			// js
			Scriptable asrc = (Scriptable) src;
			// Assumes the length property comes back as a Double; any other type fails the cast.
			int n = (int) (double) (Double) asrc.get("length", asrc);
			for (int i = 0; i < n; i++) {
				dst.put(i, dst, asrc.get(i, asrc));
			}
		} else
			throw new CommonNode.AppError("Expected an array, got " + typeOf(src), "source");
		scope.putResult(dst);
		if (debug())
			debug("copied " + dst.get("length", dst) + " elements");
		// return
		return scope.result();
	}
}
