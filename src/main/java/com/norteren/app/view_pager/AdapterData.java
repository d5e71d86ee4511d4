/*
 * Returns the current ViewPager item, which the adapter stores in the scope under DATA, as the
 * action result, turning an undefined value into null. Observe and unobserve requests are passed
 * on to that item only when it is Observable, and otherwise do nothing.
 */
package com.norteren.app.view_pager;

import com.norteren.ab.easy.Observable;
import com.norteren.ab.easy.Observer;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class AdapterData extends AppObject implements Action
{
	static public String DATA = "_vpDataItem_";

	public Object execute(Scope scope)
	{
		Object value = scope.get(DATA);
		if (debug())
			debug("type: " + typeOf(value) + ", value: " + value);
		if (!isDefined(value)) {
			if (debug())
				debug("setting result to null");
			value = null;
		}
		scope.putResult(value);
		return scope.result();
	}

	@Override
	public void observe(Observer observer, Scope scope)
	{
		Object data = scope.get(DATA);
		if (data instanceof Observable)
			((Observable) data).observe(observer, scope);
	}

	@Override
	public void unobserve(Observer observer, Scope scope)
	{
		Object data = scope.get(DATA);
		if (data instanceof Observable)
			((Observable) data).unobserve(observer, scope);
	}
}
