/*
 * A drawer layout that, once its view is set up, links the drawer to the activity's toolbar
 * through an ActionBarDrawerToggle. A NativeMenu is given this drawer before the base setup runs.
 * The toolbar is then found in the view hierarchy by id. If it is found, the toggle is added as a
 * drawer listener, synced, and registered as the onMenuItemSelected handler, so menu selections
 * reach it.
 */
package com.norteren.app;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.activity.Navigation;
import com.norteren.app.drawer.NativeMenu;

public class Drawer extends DrawerLayout implements Navigation {

    private DimensionSource width;

    private LayoutSource header;

    private  com.norteren.app.drawer.MenuSource menu;

    @Override
    public void setupView(android.view.View view, Scope scope) {
        // The menu is linked before super.setupView runs.
        if(menu instanceof NativeMenu) {
            ((NativeMenu)menu).setDrawer(this);
        }
        super.setupView(view,scope);
        final androidx.drawerlayout.widget.DrawerLayout drawerLayout =
            (androidx.drawerlayout.widget.DrawerLayout)view;
        final Toolbar easyToolbar = easy.easyActivity.getToolbar();
        if(easyToolbar != null) {
            int toolbarId = easyToolbar.getIntViewId();
            // Only a positive id can be found in the view hierarchy; otherwise no toggle is made.
            // The toolbar is looked up from the drawer's root, which is the layout being set up
            // when it is not shown yet.
            if(toolbarId > 0) {
                final androidx.appcompat.widget.Toolbar toolbar =
                    view.getRootView().findViewById(toolbarId);
                if(toolbar != null) {
                    setupToggle(drawerLayout, toolbar);
                }
            }
        }
    }

    public LayoutSource getHeader(){
        return header;
    }

    private void setupToggle(final androidx.drawerlayout.widget.DrawerLayout drawerLayout,
            androidx.appcompat.widget.Toolbar toolbar) {
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            easy.activity, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(toggle);
        // syncState matches the toggle's icon to whether the drawer is currently open.
        toggle.syncState();
        // The handler casts its first argument to MenuItem and returns whether the toggle consumed
        // the selection.
        easy.events.addHandler("onMenuItemSelected", new Events.Handler(){
            @Override
            public Object onEvent(String event, Object... args){
                return toggle.onOptionsItemSelected((MenuItem) args[0]);
            }
        }
        );
    }
}
