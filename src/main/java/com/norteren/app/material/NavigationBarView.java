/*
 * Binds a Material navigation bar widget to app nodes. setupView installs an item-selected
 * listener and, when the menu node can update, routes menu item updates into the shown menu. It
 * can also replay the current selection once. Each selection runs the onItemSelected action in a
 * fresh scope, then either puts a fragment into the configured container or runs the item's own
 * click action. It then dispatches a named event that carries the item's resource entry name. Item
 * definitions are looked up through the menu source by item id.
 */
package com.norteren.app.material;

import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import com.norteren.ab.easy.EasyFragment;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.BooleanValue;
import com.norteren.app.CommonNode;
import com.norteren.app.FrameLayout;
import com.norteren.app.Menu;
import com.norteren.app.MenuReference;
import com.norteren.app.MenuResource;
import com.norteren.app.MenuSource;
import com.norteren.app.StringValue;
import com.norteren.app.activity.Navigation;
import com.norteren.app.material.navigation_bar_view.LabelVisibilityMode;
import com.norteren.app.menu.Item;
import com.norteren.app.view.Reference;

public abstract class NavigationBarView extends FrameLayout implements Navigation {

    /**
     * Either an inline Menu node or a MenuReference, which getMenuNode resolves by name to a
     * MenuResource.
     */
    private MenuSource menu;
    private LabelVisibilityMode labelVisibilityMode;
    /**
     * When set, a selection targets this FragmentContainerView instead of only running the item's
     * click action.
     */
    private Reference fragmentContainer;
    /**
     * setContainer treats an item's click result as a fragment, layout id or layout name only when
     * this is true.
     */
    private BooleanValue menuActionsAreValues;
    private Action onItemSelected;
    /**
     * When true, setupView posts one replay of the item that is selected at that moment.
     */
    private BooleanValue initialSync;
    /**
     * Name of the event dispatched after each selection, with the item's resource entry name as
     * its single parameter.
     */
    private StringValue eventName;

    public MenuSource getMenu() {
        return menu;
    }

    @Override
    public void setupView(View view, Scope scope) {
        super.setupView(view, scope);
        // The view must be a Material NavigationBarView, otherwise this cast throws
        // ClassCastException.
        com.google.android.material.navigation.NavigationBarView nv
                = (com.google.android.material.navigation.NavigationBarView) view;
        nv.setOnItemSelectedListener(new com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (debug())
                    debug("Item clicked, title=" + item.getTitle());
                onItemSelected(nv, item);
                // Returning true tells the widget to show the item as selected.
                return true;
            }
        });
        Menu theMenu = getMenuNode();
        // Update handling is only wired when the menu resolves and reports that it can update.
        if (theMenu != null && theMenu.canUpdate()) {
            Events.Handler menuUpdateHandler = new Events.Handler() {
                @Override
                public Object onEvent(String name, Object... params) {
                    // The parameters are the Item, then a String and a value passed on to
                    // Item.update. Items outside this bar's menu are ignored, and so are items
                    // with no matching MenuItem.
                    Item item = (Item) params[0];
                    if (theMenu.hasItem(item)) {
                        MenuItem menuItem = nv.getMenu().findItem(
                                item.getIntRef());
                        if (menuItem != null) {
                            item.update(menuItem,
                                    (String) params[1], params[2]);
                        }
                    }
                    return null;
                }
            };
            // The handler goes on the shared easy.events, so it receives update events for any
            // menu, hence the hasItem check.
            easy.events.addHandler("MenuItemUpdated", menuUpdateHandler);
            // The items' value bindings send those MenuItemUpdated events for the bar's own menu.
            theMenu.setupMenuElement(theMenu, nv.getMenu(), scope, null);
        }
        if (initialSync != null && initialSync.getBoolean()) {
            // Posting runs the replay later on the view's message queue, after setupView has
            // returned.
            nv.post(new Runnable() {
                @Override
                public void run() {
                    if (debug())
                        debug("initial sync");
                    int id = nv.getSelectedItemId();
                    // A selected id of 0 is skipped, so nothing is replayed.
                    if (id != 0) {
                        MenuItem item = nv.getMenu().findItem(id);
                        onItemSelected(nv, item);
                    }
                }
            });
        }
    }

    /**
     * Handles one selection in a fixed order: the user action, then the fragment or item action,
     * then the event.
     */
    private void onItemSelected(
            com.google.android.material.navigation.NavigationBarView nv,
            MenuItem item) {
        if (onItemSelected != null) {
            // A fresh scope exposes item and view to the action without touching the caller's
            // variables.
            Scope scope = makeNewScope();
            scope.put("item", item);
            scope.put("view", nv);
            executeBoxed("onItemSelected", onItemSelected, scope);
        }
        // With a container, setContainer calls the item's onClick itself, so only one of the two
        // paths runs the item's action.
        if (fragmentContainer != null)
            setContainer(item);
        else
            executeMenuItemAction(item);
        if (eventName != null) {
            // getResourceName returns package:type/entry, so taking the part after the slash gives
            // the entry name; for example app:id/home yields home. It throws if the item id has no
            // resource name.
            Object[] params = new Object[] { easy.resources.getResourceName
                    (item.getItemId()).split("/")[1] };
            easy.events.dispatchEvent(eventName.getString(), params);
        }
    }

    private void setContainer(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (fragmentContainer == null)
            return;
        // The container is found in the activity by its resolved integer id.
        int fcId = fragmentContainer.getIntRef();
        View view = easy.activity.findViewById(fcId);
        if (view instanceof FragmentContainerView) {
            Item theItem = getMenu().getItemForId(itemId);
            if (theItem == null) {
                reportProblem("The definition of the menu item is not found for title: " + menuItem.getTitle());
                return;
            }
            // The item's action runs even when its result is not used as a fragment.
            Object result = theItem.onClick(menuItem);
            // Without this flag the result is ignored and the container's content is left
            // unchanged.
            if (menuActionsAreValues != null && menuActionsAreValues.getBoolean()) {
                if (result == null) {
                    reportProblem("There is no action for menu item with title "
                            + menuItem.getTitle());
                    return;
                }
                Fragment fragment;
                // An Integer is a layout resource id. A String is resolved as a layout name in the
                // app package, so home_screen looks up layout/home_screen. A Fragment is used as
                // it is.
                if (result instanceof Integer)
                    fragment = new EasyFragment((Integer) result);
                else if (result instanceof String) {
                    int resId = easy.resources.getIdentifier
                            ((String) result, "layout",
                                    easy.context.getPackageName());
                    // getIdentifier returns 0 for an unknown name, and this case throws rather
                    // than being logged like the other problems.
                    if (resId <= 0)
                        throw new CommonNode.AppError("Layout not found: " + result);
                    fragment = new EasyFragment(resId);
                } else if (result instanceof Fragment)
                    fragment = (Fragment) result;
                else {
                    reportProblem("Cannot set a fragment, the action result is of wrong type: " + typeOf(result));
                    return;
                }
                if (fragment != null) {
                    if (debug())
                        debug("Setting a fragment " + fragment);
                    // replace swaps out any fragment already in the container, and commit
                    // schedules the transaction rather than running it at once.
                    easy.activity.getSupportFragmentManager().
                            beginTransaction().
                            replace(fcId, fragment).
                            commit();
                }
            }
        } else {
            if (view == null) {
                reportProblem("FragmentContainerView with id '" +
                        fragmentContainer.getName() + "' not found");
            } else {
                reportProblem("FragmentContainerView with id '" +
                        fragmentContainer.getName() + "' has wrong type: " +
                        view.getClass().getName());
            }
        }
    }

    /**
     * Problems are only logged to the app console, and the rest of the selection handling still
     * runs.
     */
    private void reportProblem(String message) {
        easy.console.log(message);
    }

    /**
     * Items without a definition are skipped silently here, unlike in setContainer, which logs
     * them.
     */
    private void executeMenuItemAction(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        Item theItem = getMenu().getItemForId(itemId);
        if (theItem != null)
            theItem.onClick(menuItem);
    }

    /**
     * Returns null when menu is neither a Menu nor a MenuReference whose name finds a MenuResource
     * feature.
     */
    private Menu getMenuNode() {
        Menu theMenu = null;
        if (menu instanceof Menu)
            theMenu = (Menu) menu;
        else if (menu instanceof MenuReference) {
            MenuReference mr = (MenuReference) menu;
            String name = mr.getName();
            MenuResource res = easy.findFeature(name, MenuResource.class);
            if (res != null)
                theMenu = res.getMenu();
        }
        return theMenu;
    }

}
