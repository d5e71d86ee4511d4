/*
 * An action that returns the current row's item, read from the scope under DATA, which
 * TheListAdapter.getView sets for each row; an undefined value becomes null. Observers are passed
 * on to the item only when it is Observable; otherwise observe and unobserve do nothing.
 */
package com.norteren.app.list_view;

import com.norteren.ab.easy.Observable;
import com.norteren.ab.easy.Observer;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class AdapterData extends AppObject implements Action {

	public static String DATA = "_adapterDataItem_";
	
	@Override
	public Object execute(Scope scope) {
		Object data = scope.get(DATA);
		if (debug()) debug("type: " + typeOf(data) + ", value: " + data);
		if (!isDefined(data)) {
			if (debug()) debug("setting result to null");
			data = null;
		}
		scope.putResult(data);
		return scope.result();
	}

	@Override
	public void observe(Observer observer, Scope scope) {
		Object data = scope.get(DATA);
		if (data instanceof Observable) {
			((Observable) data).observe(observer, scope);
		}		
	}

	@Override
	public void unobserve(Observer observer, Scope scope) {
		Object data = scope.get(DATA);
		if (data instanceof Observable) {
			((Observable) data).unobserve(observer, scope);
		}		
	}

}
