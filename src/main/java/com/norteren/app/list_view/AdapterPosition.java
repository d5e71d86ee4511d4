/*
 * An action that returns the current row's position, read from the scope under POSITION, which
 * TheListAdapter.getView sets for each row; an undefined value becomes null. Observers are
 * forwarded only to an Observable value, so for the boxed Integer that getView stores, observe and
 * unobserve do nothing.
 */
package com.norteren.app.list_view;

import com.norteren.ab.easy.Observable;
import com.norteren.ab.easy.Observer;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class AdapterPosition extends AppObject implements Action {

	public static String POSITION = "_adapterPosition_";
	
	@Override
	public Object execute(Scope scope) {
		Object position = scope.get(POSITION);
		if (debug()) debug("type: " + typeOf(position) + ", value: " + position);
		if (!isDefined(position)) {
			if (debug()) debug("setting result to null");
			position = null;
		}
		scope.putResult(position);
		return scope.result();
	}

	@Override
	public void observe(Observer observer, Scope scope) {
		Object position = scope.get(POSITION);
		if (position instanceof Observable) {
			((Observable) position).observe(observer, scope);
		}		
	}

	@Override
	public void unobserve(Observer observer, Scope scope) {
		Object position = scope.get(POSITION);
		if (position instanceof Observable) {
			((Observable) position).unobserve(observer, scope);
		}		
	}

}
