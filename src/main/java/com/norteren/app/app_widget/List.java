package com.norteren.app.app_widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import org.mozilla.javascript.Scriptable;

/**
 * Returns a script array of the ids of every placed instance of the named widget.
 */
public class List extends AppObject implements Action {

	private Action appWidget;

	@Override
	public Object execute(Scope scope) {
		// get the widget name
		String theWidget = evalToString(appWidget, null, scope);
		// An empty name would still build a component name, but one ending in a dot, so it is
		// rejected.
		if (theWidget == null || theWidget.length() == 0)
			throw new CommonNode.AppError("The widget name is null or empty", "appWidget");
		// get the AppWidgetManager
		AppWidgetManager manager = AppWidgetManager.getInstance(easy.context);
		// get the class
		String pn = easy.context.getPackageName();
		// The widget name is an own component's simple class name, e.g. package "a.b" and widget
		// "W" give "a.b.W".
		String cls = easy.ownComponentClass(theWidget);
		// create a component
		ComponentName cn = new ComponentName(pn, cls);
		// list ids
		int[] ids = manager.getAppWidgetIds(cn);
		// prepare the result
		Scriptable array = easy.newArray();
		// With no ids the result is an empty array rather than null.
		if (ids == null || ids.length == 0) {
		} else {
			for (int i = 0; i < ids.length; i++) {
				int id = ids[i];
				array.put(i, array, id);
			}
		}
		if (debug())
			debug("number of ids: " + (ids == null ? 0 : ids.length));
		scope.putResult(array);
		return scope.result();
	}

}
