/*
 * Refers to a menu resource by name. When the app tree defines a MenuResource of that name, menu
 * setup and item lookup are delegated to its Menu. Otherwise the listener only inflates the
 * resource, does nothing on prepare and handles no clicks.
 */
package com.norteren.app;

import android.view.MenuInflater;
import android.view.MenuItem;

import com.norteren.ab.easy.MenuEventListener;
import com.norteren.ab.easy.MenuInvalidator;
import com.norteren.ab.easy.Scope;
import com.norteren.app.menu.Item;

public class MenuReference extends ResourceReference implements MenuSource {
	
	@Override public String getType() {return "menu";}

	public MenuEventListener setupMenu(Scope scope, MenuInvalidator invalidator) {
		// getIntRef resolves this reference's own resource id, which is then used both for
		// inflating and for finding the definition.
		return setupMenu(this, getIntRef(), scope, invalidator);
	}

	public static MenuEventListener setupMenu(final AppObject node, final int resId, 
			final Scope scope, final MenuInvalidator invalidator) {
		// The definition is found through the resource entry name of resId, not through the
		// reference string.
		MenuResource mr = getMenuResource(resId, node);
		if (mr != null) {
			// This reference acts as node for context and debug output, while the definition's
			// Menu provides the items.
			return Menu.setupMenu(node, resId, mr.getMenu(), scope, invalidator);
		} else {
			// The fallback listener inflates only and returns false for every selection, so clicks
			// are left unhandled here.
			return new MenuEventListener() {
				public void onCreate(android.view.Menu menu) {
					new MenuInflater(node.easy.context).inflate(resId, menu);
				}
				
				public void onPrepare(android.view.Menu menu) {}
				
				public boolean onItemSelected(MenuItem item) {
					return false;
				}
			};
		}
	}
	
	public MenuResource getMenuResource() {
		String ref = getReference();
		String name = ResourceReference.getName(ref);
		// Unlike the static lookup, this one uses the name taken from the reference string.
		return easy.app.findFeature(name, MenuResource.class);
	}

	public static MenuResource getMenuResource(int resId, AppObject node) {
		String name = node.easy.resources.getResourceEntryName(resId);
		return node.easy.app.findFeature(name, MenuResource.class);
	}

	public Item getItemForId(int id) {
		MenuResource mr = getMenuResource();
		// Gives null when the app tree has no menu definition for this reference.
		return (mr != null) ? mr.getMenu().getItemForId(id) : null;
	}
	
}
