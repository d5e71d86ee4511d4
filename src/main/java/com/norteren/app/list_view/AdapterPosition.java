package com.norteren.app.list_view;

import com.norteren.ab.easy.Observable;
import com.norteren.ab.easy.Observer;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

/**
 * Action that returns the current row's position, which the list adapter stores in the scope under
 * this key.
 */
public class AdapterPosition extends AppObject implements Action {

	public static String POSITION = "_adapterPosition_";
	
	@Override
	public Object execute(Scope scope) {
		Object data = scope.get(POSITION);
		if (debug()) debug("type: " + typeOf(data) + ", value: " + data);
		// Outside a row scope the key is undefined, so the result is null instead of a position.
		if (!isDefined(data)) {
			if (debug()) debug("setting result to null");
			data = null;
		}
		scope.putResult(data);
		return scope.result();
	}

	@Override
	public void observe(Observer observer, Scope scope) {
		Object data = scope.get(POSITION);
		if (data instanceof Observable) {
			((Observable) data).observe(observer, scope);
		}		
	}

	@Override
	public void unobserve(Observer observer, Scope scope) {
		Object data = scope.get(POSITION);
		if (data instanceof Observable) {
			((Observable) data).unobserve(observer, scope);
		}		
	}

}
