/*
 * Looks up the platform AppWidgetManager for the app's context, puts it into the scope as the
 * result and returns that result.
 */
package com.norteren.app.app_widget;

import android.appwidget.AppWidgetManager;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Manager extends AppObject implements Action {

	@Override
	public Object execute(Scope scope) {
		AppWidgetManager manager = AppWidgetManager.getInstance(easy.context);
		scope.putResult(manager);
		return scope.result();
	}

}
