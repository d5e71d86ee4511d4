package com.norteren.app.app_widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.remote_views.Operation;

/**
 * Rebuilds the given layout and pushes it to every placed instance of the named widget.
 */
public class Update extends AppObject implements Action {

	private Action appWidget;
	private Action layout;
	private com.norteren.app.List updates;

	@Override
	public Object execute(Scope scope) {
		// get the widget name
		String theWidget = evalToString(appWidget, null, scope);
		if (theWidget == null || theWidget.length() == 0)
			throw new CommonNode.AppError("The widget name is null or empty", "appWidget");
		// get the layout reference
		String ref = evalToResourceReference(layout, null, scope);
		if (ref == null)
			throw new CommonNode.AppError("The layout reference is null", "layout");
		// A resolved id of 0 means the resource was not found, so 0 is treated as an error.
		final int intRef = easy.getIntRef(ref, "layout");
		if(intRef == 0)
			throw new CommonNode.AppError("The resource not found: " + ref, "layout");
		// get the AppWidgetManager
		AppWidgetManager manager = AppWidgetManager.getInstance(easy.context);
		// get the class
		String pn = easy.context.getPackageName();
		// Same naming rule as the widget list: an own component named like the widget.
		String cls = easy.ownComponentClass(theWidget);
		// create a component
		ComponentName cn = new ComponentName(pn, cls);
		// list ids
		int[] ids = manager.getAppWidgetIds(cn);
		// update/start widgets
		if (ids == null || ids.length == 0) {
		} else {
			for (int i = 0; i < ids.length; i++) {
				int id = ids[i];
				updateWidget(manager, id, scope, intRef);
			}
		}
		// The result is always null; the scope result is not set.
		return null;
	}

	/**
	 * Each widget gets its own child scope with "id" set, so the operations can refer to the
	 * widget being updated without touching the parent scope.
	 */
	private void updateWidget(AppWidgetManager manager, int id,
			Scope parentScope, int layoutRef) {
		Scope scope = makeNewScope(parentScope);
		scope.put("id", id);
		// prepare the update
		RemoteViews views = new RemoteViews(easy.context.getPackageName(),
				layoutRef);
		// do the remote view operations; without updates the layout is pushed as it is
		final int n = updates == null ? 0 : updates.size();
		// Operations run in list order on one set of views; a later operation can overwrite what
		// an earlier one set.
		for (int u = 0; u < n; u++) {
			// Every entry in updates must be an Operation, or the cast fails.
			Operation upd = (Operation) updates.get(u);
			upd.doOperation(scope, views);
		}
		if (debug())
			debug("Updating widget " + id + ", views: " + views.toString());
		// update
		manager.updateAppWidget(id, views);
	}
}
