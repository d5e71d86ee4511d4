/*
 * Resolves a layout resource reference to the LayoutResource node of the same name in the app
 * tree. Through that node it reaches the View, which is used to get the root view id and to set up
 * remote views.
 */
package com.norteren.app;

import android.widget.RemoteViews;

import com.norteren.ab.easy.RemoteRevivable;
import com.norteren.ab.easy.Scope;
import com.norteren.ab.easy.State;

public class LayoutReference extends ResourceReference implements 
RemoteRevivable, LayoutSource {

	public View getView() {
		String ref = getReference();
		// The bare resource name is taken from the reference. A missing definition is only
		// reported to the debug log and gives null.
		String name = ResourceReference.getName(ref);
		LayoutResource lr = easy.app.findFeature(name, LayoutResource.class);
		if (lr != null) {
			return lr.getView();
		} else {
			if (debug()) 
				debug("Layout resource definition for name '" + name + "' not found in app tree");
			return null;
		}
	}
	
	public int getRootViewId() {
		View view = getView();
		// 0 stands for "no view" when the layout definition is not found.
		return view!=null ? view.getIntViewId() : 0;
	}

	public void setupRemoteView(RemoteViews remote, Scope scope, State state) {
		String name = getName();
		LayoutResource lr = easy.app.findFeature(name, LayoutResource.class);
		// When no resource is found, remote setup silently does nothing.
		if (lr != null) {
			lr.getView().setupRemoteView(remote, scope, state);
		}
	}

	@Override public String getType() {
		return "layout";
	}
}
