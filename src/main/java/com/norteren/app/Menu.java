/*
 * An options menu node that inflates its generated menu resource into a native android.view.Menu
 * and binds each Item child to its native MenuItem by resource id. setupMenu returns a listener:
 * onCreate inflates and binds, onPrepare lets each matching Item update its native item, and
 * onItemSelected sends clicks to the Item found by id. A static variant inflates, binds and
 * prepares in one call with a null invalidator. getIntRef resolves a generated resource name, so
 * setup must have run first.
 */
package com.norteren.app;

import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.MenuEventListener;
import com.norteren.ab.easy.MenuInvalidator;
import com.norteren.ab.easy.Scope;
import com.norteren.app.menu.Element;
import com.norteren.app.menu.Item;

public class Menu extends AppObject implements MenuSource {
	/**
	 * getItemForId casts each entry to Element, while setupMenuElement acts only on entries that
	 * are Items.
	 */
	private List items;

	public void setup(Easy easy) {
		super.setup(easy);
		if (debug())
			debug("Setup");
	}
	
	public MenuEventListener setupMenu(final Scope scope, final MenuInvalidator invalidator) {
		// The resource id is resolved here, so the generated menu resource must already exist.
		int menuId = getIntRef();
		if (debug())
			debug("SetupMenu");
		return setupMenu(this, menuId, this, scope, invalidator);
	}

	/**
	 * node supplies the context, the activity and the debug output, while menu supplies the items.
	 * They can be different objects, as when MenuReference passes itself as node along with a
	 * MenuResource's menu.
	 */
	public static MenuEventListener setupMenu(
			final AppObject node, final int menuId, final Menu menu, 
			final Scope scope, final MenuInvalidator invalidator) {
		return new MenuEventListener() {
			public void onCreate(android.view.Menu menuNative) {
				Log.i("Menu", "onCreate");
				// The activity's inflater is used when there is an activity, otherwise a
				// MenuInflater built on the context.
				if (node.easy.activity != null) {
					node.easy.activity.getMenuInflater().inflate(menuId, menuNative);
				} else {
					MenuInflater inflater = new MenuInflater(node.easy.context);
					inflater.inflate(menuId, menuNative);
				}
				if (node.debug())
					node.debug("Inflated the menu");
				menu.setupMenuElement(menu, menuNative, scope, invalidator);
			}

			public void onPrepare(android.view.Menu menuNative) {
				Log.i("Menu", "onPrepare");
				if (node.debug()) {
					node.debug("Prepare the menu");
				}
				int count = menuNative.size();
				for (int i=0; i<count; i++) {
					MenuItem item = menuNative.getItem(i);
					int itemId = item.getItemId();
					// Items without a positive id (Menu.NONE is 0) cannot match a generated item,
					// so they are skipped.
					if (itemId > 0 && menu != null) {
						Item mi = (menu != null) ? menu.getItemForId(itemId) : null;
						if (mi != null) {
							mi.onPrepare(item, invalidator);
						}
					}
				}
			}

			public boolean onItemSelected(MenuItem item) {
				if (node.debug()) {
					node.debug("Item clicked");
				}
				int itemId = item.getItemId();
				if (itemId > 0) {
					if (menu != null) {
						Item mi = menu.getItemForId(itemId);
						if (mi != null) {
							// A click counts as handled only when onClick returns Boolean.TRUE.
							// Any other result, including null, falls through to false.
							Object result = mi.onClick(item);
							if (Boolean.TRUE.equals(result))
								return true;
						} else if (node.debug()) {
							node.debug("Item not found for id=" + itemId);
						}
					}
				} else if (node.debug()) {
					node.debug("Item does not have an id");
				}
				return false;
			}
		};
	}

	/**
	 * A one-shot variant that inflates, binds and prepares at once, passing null as the
	 * invalidator to both the binding and onPrepare.
	 */
	public static void setupMenu(AppObject node, int menuId, 
			android.view.Menu menuNative, Menu menu, Scope scope) {
		if (node.easy.activity != null) {
			node.easy.activity.getMenuInflater().inflate(menuId, menuNative);
		} else {
			MenuInflater inflater = new MenuInflater(node.easy.context);
			inflater.inflate(menuId, menuNative);
		}
		if (node.debug())
			node.debug("Inflated the menu");
		menu.setupMenuElement(menu, menuNative, scope, null);
       if (node.debug()) {
    	   node.debug("Prepare the menu");
       }
       int count = menuNative.size();
       for (int i=0; i<count; i++) {
           MenuItem item = menuNative.getItem(i);
           int itemId = item.getItemId();
           if (itemId > 0 && menu != null) {
        	   Item mi = (menu != null) ? menu.getItemForId(itemId) : null;
        	   if (mi != null) {
        		   mi.onPrepare(item, null);
        	   }
           }
       }
	}
	
	public void setupMenuElement(final AppObject elem, final android.view.Menu menuNative, 
			final Scope scope, final MenuInvalidator invalidator) {
		// Every Item is matched to its native MenuItem by its resource id; other elements are
		// skipped.
		items.visitItems(new List.ListItemVisitor() {
			public boolean visit(Object item, int index, List list) {
				if (item instanceof Item) {
					// findItem gives null when the inflated menu has no item with that id, and
					// that null is passed on to the Item.
					MenuItem itemNative = menuNative.findItem(((Item) item).getIntRef());
					((Item) item).setupMenuElement(Menu.this, menuNative, itemNative, scope, invalidator);
				}
				return false;
			}});
	}
	
	/**
	 * Entries are asked in list order, and the first non-null match wins.
	 */
	public Item getItemForId(int id) {
		for (int i=0, n=items.length(); i<n; i++) {
			Element elem = (Element) items.get(i);
			Item item = elem.getItemForId(id);
			if (item != null)
				return item;
		}
		return null;
	}

	public Object execute(Scope scope) {
		scope.putResult(this.getIntRef());
		return scope.result();
	}

	public String getAttributeValue() {
		// The name comes from the node id, so node id 7 gives "@menu/_gen7".
		return "@menu/_gen" + getNodeId();
	}

	/**
	 * Get the id of the menu in the resources definition.
	 * Call setup before calling this method.
	 */
	public int getIntRef() {
		return easy.getIntRef(getAttributeValue(), "menu");
	}
	
	private boolean isTopLevel() {
		return !(getParent() instanceof Item);
	}

	public boolean canUpdate() {return true;}

	/**
	 * This compares identity: it is true only when the search by this item's id returns this exact
	 * object, so another item with the same id gives false.
	 */
	public boolean hasItem(Item item) {
		Item found = getItemForId(item.getIntRef());
		return item == found;
	}
}
