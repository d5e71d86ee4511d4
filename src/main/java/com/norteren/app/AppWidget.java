/*
 * Connects a home-screen widget definition to the event bus. Setup always registers an update
 * handler keyed by this component's name, and registers the disabled, enabled, deleted and
 * restored handlers only for actions that are set. Each handler builds a fresh scope, puts the
 * event parameters into it under fixed names and runs the configured action. The update handler
 * also inflates RemoteViews from the layout and pushes them to the AppWidgetManager, whether or
 * not onUpdate exists.
 */
package com.norteren.app;

import android.appwidget.AppWidgetManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.app.Component;
import com.norteren.app.app_widget.ResizeMode;

public class AppWidget extends Component {
	private LayoutSource layout;

	private StringValue configActivity;
	private Action onUpdate;
	private Action onDisabled;
	private Action onEnabled;
	private Action onDeleted;
	private Action onRestored;

	private ResizeMode resizeMode;
	private DrawableAttributeSource previewImage;

	private DimensionSource minWidth;
	private DimensionSource minHeight;
	private DoubleValue updatePeriod;

	@Override
	public void setup(Easy easy) {
		super.setup(easy);

		// Only the update event name includes getName(), so each widget gets its own; the other
		// four event names are shared.
		easy.events.addHandler("widget.onUpdate." + getName(), new Events.Handler() {
			@Override
			public Object onEvent(String event, Object... params) {
				// Expects params[0] to be an AppWidgetManager and params[1] an Integer widget id;
				// both are cast further down.
				Object manager = params[0];
				Object id = params[1];
				Log.i("AppWidget", "layout=" + layout);
				// Fields are read when the event fires, not at setup. A missing layout fails with
				// an AppError that names "layout".
				if (layout == null) throw new AppError("The layout is null", "layout");
				if (debug()) debug("layout: " + layout.getAttributeValue());
				int layoutId = easy.getIntRef(layout.getAttributeValue(), "layout");
				RemoteViews views = new RemoteViews(easy.context.getPackageName(), layoutId);
				if (onUpdate != null) {
					Scope scope = makeNewScope();
					scope.put("manager", manager);
					scope.put("id", id);
					scope.put("views", views);
					// remote_views operations read the views under this name
					scope.put("_remoteViews_", views);
					easy.execute(onUpdate, scope);
				}
				((AppWidgetManager) manager).updateAppWidget((Integer) id, views);

				return null;
			}
		});

		// When the action is absent, no handler is registered for this event at all.
		if (onDisabled != null) easy.events.addHandler("widget.onDisabled", new Events.Handler() {
			@Override
			public Object onEvent(String event, Object... params) {
				Scope scope = makeNewScope();
				easy.execute(onDisabled, scope);
				return null;
			}
		});

		if (onEnabled != null) easy.events.addHandler("widget.onEnabled", new Events.Handler() {
			@Override
			public Object onEvent(String event, Object... params) {
				Scope scope = makeNewScope();
				easy.execute(onEnabled, scope);
				return null;
			}
		});

		if (onDeleted != null) easy.events.addHandler("widget.onDeleted", new Events.Handler() {
			@Override
			public Object onEvent(String event, Object... params) {
				Scope scope = makeNewScope();
				scope.put("ids", params[0]);
				easy.execute(onDeleted, scope);
				return null;
			}
		});

		if (onRestored != null) easy.events.addHandler("widget.onRestored", new Events.Handler() {
			@Override
			public Object onEvent(String event, Object... params) {
				Scope scope = makeNewScope();
				scope.put("oldIds", params[0]);
				scope.put("newIds", params[1]);
				easy.execute(onRestored, scope);
				return null;
			}
		});
	}
}
