/*
 * Binds a Material NavigationView to the app's drawer and menu definitions. setupView inflates the
 * drawer's header, installs a selection listener, and queues an initial sync and a default-item
 * selection. The header is added only if setDrawer ran before setupView, and selections are
 * ignored while no drawer is set. Every selection, whether tapped or replayed, goes through the
 * private onItemSelected. That method broadcasts checkable selections, runs the configured action,
 * and then either swaps a fragment into the container or runs the item's own action.
 */
package com.norteren.app.drawer;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import com.norteren.ab.easy.EasyFragment;
import com.norteren.ab.easy.MenuEventListener;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.BooleanValue;
import com.norteren.app.CommonNode;
import com.norteren.app.Drawer;
import com.norteren.app.IdReference;
import com.norteren.app.LayoutSource;
import com.norteren.app.NavigationView;
import com.norteren.app.menu.Item;
import com.norteren.app.view.Reference;

public class NativeMenu extends NavigationView implements MenuSource {
    /**
     * When initialSync is true, the item already checked after setup is dispatched once; when
     * menuActionsAreValues is true, the value returned by an item's click is turned into a
     * fragment.
     */
    private BooleanValue initialSync, menuActionsAreValues;
    /**
     * Names the FragmentContainerView that receives fragments for checkable items; when null,
     * every selection runs the item's own action instead.
     */
    private Reference fragmentContainer;
    /**
     * Runs on each dispatched selection, with "item" and "view" in a fresh scope.
     */
    private Action onItemSelected;
    /**
     * Id of the item to check and dispatch after setup, used only when nothing is checked by then.
     */
    private IdReference defaultItem;
    /**
     * Supplies the header layout and the DrawerLayout id; while null, taps only mark the item as
     * selected and run no handler.
     */
    private Drawer drawer;

    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void setupView(View view, Scope scope) {
        super.setupView(view, scope);
        // Any view other than the Material NavigationView fails here with a ClassCastException.
        final com.google.android.material.navigation.NavigationView nv
                = (com.google.android.material.navigation.NavigationView) view;

        if (drawer!= null) {
            LayoutSource header= drawer.getHeader();
            if (debug()) {
                debug("header=" + header);
            }
            if (header != null) {
                // The header's attribute value is resolved as a layout resource name to an int id;
                // getHeaderView(0) then returns the first header, which is the one just inflated
                // only if the view had none before.
                nv.inflateHeaderView(easy.getIntRef(header.getAttributeValue(), "layout"));
                View headerView= nv.getHeaderView(0);
                // The header's views get the same setup, in the same scope, as this menu.
                com.norteren.app.View.tryToSetupView(headerView, easy, scope, true);
                if (debug()) {
                    debug("Added a header: " + headerView);
                }
            }
        }
        // Taps close the drawers of the DrawerLayout found by the drawer's view id, then dispatch
        // the item; returning true lets the widget show the item as selected.
        nv.setNavigationItemSelectedListener(
                new com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        if (drawer!= null) {
                            int dlId= drawer.getIntViewId();
                            DrawerLayout dl= (DrawerLayout) easy.activity.findViewById(dlId);
                            // A missing DrawerLayout only skips closing; the item is still
                            // dispatched.
                            if (dl != null)
                                dl.closeDrawers();
                            onItemSelected(menuItem, nv);
                        }
                        return true;
                    }
                }
        );
        // post defers this until after setupView returns. It is queued before the default-item
        // task, so when something is already checked it fires here and the default task then exits
        // early.
        if (initialSync != null && initialSync.getBoolean()) {
            nv.post(new Runnable() {
                @Override
                public void run() {
                    if (debug()) {
                        debug("initial sync");
                    }
                    MenuItem menuItem = nv.getCheckedItem();
                    if (menuItem != null) {
                        onItemSelected(menuItem, nv);
                    }
                }
            });
        }
        // If nothing is checked, the initial sync finds nothing and this task checks defaultItem
        // and dispatches it, so at most one of the two tasks dispatches.
        if (defaultItem != null) {
            nv.post(new Runnable() {
                @Override
                public void run() {
                    // The default item applies only when nothing is checked yet
                    MenuItem menuItem = nv.getCheckedItem();
                    if (menuItem != null) {
                        return;
                    }
                    int id = defaultItem.getIntRef();
                    if (debug()) {
                        debug("default item: " + defaultItem.getReference() + ", id=" + id);
                    }
                    // The item is marked checked before dispatch; an id with no matching menu item
                    // runs no handler and is only logged.
                    nv.setCheckedItem(id);

                    menuItem = nv.getMenu().findItem(id);
                    if (menuItem != null) {
                        onItemSelected(menuItem, nv);
                    } else {
                        debug("Menu item not found for " + defaultItem.getReference());
                    }
                }
            });
        }
    }

    /**
     * Announces a selection two ways, as a broadcast limited to this app and as an easy.events
     * event, both carrying the item id.
     */
    private void sendIntent(int id) {
        // The action is the activity class name plus a fixed suffix; for example, an activity
        // a.b.Main yields a.b.Main.NavigationDrawer.selectionChanged, so receivers listen per
        // activity.
        String intentName = easy.activity.getClass().getName() + ".NavigationDrawer.selectionChanged";
        Intent intent = new Intent(intentName);
        // setPackage restricts delivery to receivers in this app's package.
        intent.setPackage(easy.context.getPackageName());
        intent.putExtra("id", id);
        easy.context.sendBroadcast(intent);

        easy.events.dispatchEvent("drawer.selection.changed", id);
    }

    /**
     * Runs the click handler of the item definition matching the item id; ids without a definition
     * are ignored.
     */
    private void executeMenuItemAction(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        Item theItem = getMenu().getItemForId(itemId);
        if (theItem != null) {
            theItem.onClick(menuItem);
        }
    }

    /**
     * Swaps the fragment container's content for a checkable item. The item's click always runs
     * once the container and definition are found, but its return value is used only when
     * menuActionsAreValues is true.
     */
    private void setContainer(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (fragmentContainer == null)
            return;
        int fcId = fragmentContainer.getIntRef();
        View viewById = easy.activity.findViewById(fcId);
        // A missing container and a view of another type both raise AppError naming the reference,
        // in the else branch below.
        if (viewById instanceof FragmentContainerView) {
            FragmentContainerView fcv = (FragmentContainerView) viewById;
            Item theItem = getMenu().getItemForId(itemId);
            if (theItem == null)
                throw new CommonNode.AppError("The definition of the menu item is not found for title: " + menuItem.getTitle());
            Object result = theItem.onClick(menuItem);
            if (menuActionsAreValues != null && menuActionsAreValues.getBoolean()) {
                if (result == null)
                    throw new CommonNode.AppError("There is no action for menu item with title " + menuItem.getTitle());
                Fragment frag;
                // An Integer is taken as a layout id and a String as a layout resource name in the
                // app's package, where getIdentifier returns 0 when none exists. A Fragment is
                // used as is, and any other type is an error.
                if (result instanceof Integer)
                    frag = new EasyFragment((int) result);
                else if (result instanceof String) {
                    int layoutId = easy.resources.getIdentifier((String) result, "layout", easy.context.getPackageName());
                    if (layoutId > 0) {
                        frag = new EasyFragment(layoutId);
                    } else
                        throw new CommonNode.AppError("Layout not found: " + result);
                } else if (result instanceof Fragment)
                    frag = (Fragment) result;
                else throw new CommonNode.AppError("The action result is of wrong type: " + typeOf(result));
                if (debug()) {
                    debug("Setting a fragment " + frag);
                }
                // replace drops whatever fragment the container held.
                easy.activity.getSupportFragmentManager().beginTransaction()
                        .replace(fcId, frag)
                        .commit();
            }
        } else {
            if (viewById == null)
                throw new CommonNode.AppError("FragmentContainerView with id '"
                        + fragmentContainer.getName() + "' not found");
            else
                throw new CommonNode.AppError("FragmentContainerView with id '"
                        + fragmentContainer.getName() + "' has wrong type: "
                        + viewById.getClass().getName());
        }
    }

    /**
     * Entry point for selections coming through MenuEventListener; it mirrors the view listener in
     * setupView by closing the drawer, dispatching, and returning true.
     */
    @Override
    public boolean onItemSelected(MenuItem item, MenuEventListener listener,
                                  com.google.android.material.navigation.NavigationView nv) {
        if (drawer!= null) {
            int dlId= drawer.getIntViewId();
            DrawerLayout dl= (DrawerLayout) easy.activity.findViewById(dlId);
            if (dl != null)
                dl.closeDrawers();
            onItemSelected(item, nv);
        }
        return true;
    }

    /**
     * Shared dispatch for taps, the initial sync and the default item; the steps run in a fixed
     * order: broadcast, then the configured action, then the fragment or the item action.
     */
    private void onItemSelected(MenuItem item, com.google.android.material.navigation.NavigationView nv) {
        if (debug()) {
            debug("Item selected, title=" + item.getTitle());
        }
        // Only checkable items are broadcast, so plain action items do not change the announced
        // selection.
        if (item.isCheckable()) {
            sendIntent(item.getItemId());
        }
        if (onItemSelected != null) {
            // A new scope carries "item" and "view" for the action.
            Scope sc = makeNewScope();
            sc.put("item", item);
            sc.put("view", nv);
            executeBoxed("onItemSelected", onItemSelected, sc);
        }
        // Checkable items with a container go to setContainer, which runs the item's click itself;
        // all others run it here, so the click runs at most once per selection.
        if (fragmentContainer != null && item.isCheckable()) {
            setContainer(item);
        } else {
            executeMenuItemAction(item);
        }
    }
}
