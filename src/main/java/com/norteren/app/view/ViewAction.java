/*
 * Gives view-based actions one way to turn their configured view field into an Android View.
 * getView first runs the field when it is an Action and unwraps a script-wrapped Java object. It
 * then resolves the value by resource reference, by name string, by numeric id, or takes it
 * directly when it is already a View. Any value it cannot resolve raises an error.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.ResourceReference;

import org.mozilla.javascript.NativeJavaObject;

public abstract class ViewAction extends AppObject implements Action
{
	private Action view;

	public View getView(Scope scope)
	{
		Object v = view;
		View outView = null;
		if (v instanceof Action) {
			easy.execute((Action) v, scope);
			v = scope.result();
		}
		if (v instanceof NativeJavaObject)
			v = ((NativeJavaObject) v).unwrap();
		if (v instanceof ResourceReferenceProvider) {
			String ref = ((ResourceReferenceProvider) v).getReference();
			int intRef = easy.getIntRef(ref, "id");
			// An id of 0 counts as an unresolved reference and is rejected before it can reach
			// findViewById.
			if (intRef == 0)
				throw new AppError("Invalid reference: " + ref);
			outView = easy.activity.findViewById(intRef);
		} else if (v instanceof String) {
			String s = v.toString();
			// A leading @ marks a resource reference. If getName returns null, the lookup is
			// skipped and the not-found error below is raised.
			if (s.startsWith("@"))
				s = ResourceReference.getName(s);
			if (s != null)
				outView = easy.activity.findViewByName(s);
		} else if (v instanceof Number) {
			int id = ((Number) v).intValue();
			outView = easy.activity.findViewById(id);
		} else if (v instanceof View)
			outView = (View) v;
		if (outView == null)
			throw new AppError("View not found, view type =" + typeOf(v), "view");
		return outView;
	}
}
