package com.norteren.app;

import com.norteren.ab.easy.MenuEventListener;
import com.norteren.ab.easy.MenuInvalidator;
import com.norteren.ab.easy.Scope;
import com.norteren.app.menu.Item;

/**
 * Implemented by Menu and MenuReference.
 */
public interface MenuSource extends AttributeSource, Action {

	/**
	 * Return a listener for menu event (creating, preparing, item selecting).
	 * @param invalidator the invalidator for menu items
	 * @return the listener (never null)
	 */
	public MenuEventListener setupMenu(Scope scope, MenuInvalidator invalidator);

	/**
	 * Return the int id of the @menu/xxx resource.
	 * Call setup before calling this method.
	 */
	public int getIntRef();
	
	/**
	 * Find the item in the menu (or in one of the sub-menus recursively).
	 * @param id the id to search for
	 * @return the item or null if not found.
	 */
	public Item getItemForId(int id);
	
}
