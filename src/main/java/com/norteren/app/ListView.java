/*
 * Configures a native ListView from this node: its empty view, adapter, item-click handler, and
 * adapter cleanup on detach. setupView runs the parent's setup first. It then resolves emptyView
 * to a view in the list's root view and installs the adapter, either a ListAdapter or one built by
 * an Adapter node. Finally it registers the click and detach listeners.
 */
package com.norteren.app;

import android.widget.ListAdapter;

import com.norteren.ab.easy.Scope;
import com.norteren.app.list_view.Adapter;

public class ListView extends AbsListView {
	private Action emptyView;
    private Action onItemClick;
    private Action adapter;
    
	public void setupView(android.view.View view, Scope from) {
		super.setupView(view, from);
		final android.widget.ListView listView = (android.widget.ListView) view;
		// The empty view is looked up from the list's root: the activity once the list is shown,
		// else the layout being set up (a fragment's or a not yet shown one).
		String theEmpty = evalToResourceReference(emptyView, null, from);
		if (theEmpty != null) {
			// 0 means the reference names no known id resource, which is reported as AppError
			// before any view lookup.
			int intRef = easy.getIntRef(theEmpty, "id");
			if (intRef == 0)
				throw new AppError("The emptyView id not found: " + theEmpty, "emptyView");
			android.view.View theEmptyView = listView.getRootView().findViewById(intRef);
			if (theEmptyView == null)
				throw new AppError("The emptyView not found for id=" + intRef + " (" + theEmpty + ")", "emptyView");
			listView.setEmptyView(theEmptyView);
		}
		// The adapter is evaluated once during setup, and the same object is later placed into
		// every click scope as "adapter".
		final Object theAdapter = executeIfAction(adapter, from);
		// A ready ListAdapter is used directly and an Adapter node builds one for this scope,
		// while null leaves the list without an adapter.
		if (theAdapter instanceof ListAdapter)
			listView.setAdapter((ListAdapter) theAdapter);
		else if (theAdapter instanceof Adapter)
			listView.setAdapter(((Adapter) theAdapter).create(from));
		else if (theAdapter != null)
			throw new AppError("Unexpected type of adapter: " + theAdapter.getClass().getName(), "adapter");
		if (onItemClick != null) {
			listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
					// Each click gets a new scope holding the parent, the clicked view under two
					// names, the position, the row id, the adapter and the row's item.
					Scope scope = makeNewScope();
					scope.put("parent", parent);
					scope.put("_ThisView_", view);
					scope.put("view", view);
					scope.put("pos", Integer.valueOf(position));
					scope.put("id", Long.valueOf(id));
					scope.put("adapter", theAdapter);
					// The item is read from the list's current adapter, which is the built adapter
					// rather than theAdapter when an Adapter node was used.
					scope.put("item", listView.getAdapter().getItem(position));
					executeBoxed("ListView.onItemClick", onItemClick, scope);
				}
			});
		}
		view.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(android.view.View view) {}
			// On detach, only an adapter of type TheListAdapter gets cleanup, and any other
			// adapter is left untouched.
			public void onViewDetachedFromWindow(android.view.View view) {
				ListAdapter adapter = ((android.widget.ListView) view).getAdapter();
				if (adapter instanceof com.norteren.app.list_view.Adapter.TheListAdapter)
					((com.norteren.app.list_view.Adapter.TheListAdapter) adapter).cleanup();
			}
		});
	}
	
}
