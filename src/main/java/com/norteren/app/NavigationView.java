/*
 * Sets up a Material NavigationView whose menu comes from an optional MenuSource. The menu is
 * created and prepared once during view setup. Item selections are routed back to the same
 * MenuEventListener.
 */
package com.norteren.app;

import android.view.MenuItem;

import com.norteren.ab.easy.MenuEventListener;
import com.norteren.ab.easy.MenuInvalidator;
import com.norteren.ab.easy.Scope;

/**
 * A visual Node containing the common attributes of certain views.
 *
 * This object will always be implemented as a
 * com.google.android.material.navigation.NavigationView.
 */
public class NavigationView
        extends FrameLayout {

    private MenuSource menu;

    public MenuSource getMenu() {
        return menu;
    }

    @Override
    public void setupView(final android.view.View view, Scope scope) {
        super.setupView(view, scope);
        if (menu != null) {
            final com.google.android.material.navigation.NavigationView nv =
                    (com.google.android.material.navigation.NavigationView) view;
            // setupMenu returns the listener, but the invalidator passed to it must also reach
            // that listener. The one-element final array lets the anonymous callback read the
            // value assigned after the call returns.
            final MenuEventListener[] listenerArray = new MenuEventListener[1];
            listenerArray[0] = menu.setupMenu(scope,
                    new MenuInvalidator() {
                        @Override
                        public void invalidate(android.view.Menu menu) {
                            listenerArray[0].onPrepare(nv.getMenu());
                            if (debug()) debug("Menu invalidated");
                        }
                    });
            android.view.Menu menuNative = nv.getMenu();
            MenuEventListener listener = listenerArray[0];
            // The native menu is created and then prepared here, before the selection listener is
            // attached.
            listener.onCreate(menuNative);
            listener.onPrepare(menuNative);
            nv.setNavigationItemSelectedListener((item) ->
                onItemSelected(item, listener, nv)
            );
        }
    }

    /**
     * Delegates to the listener and returns its answer, which becomes the result of the selection
     * callback.
     */
    public boolean onItemSelected(
            MenuItem item,
            MenuEventListener listener,
            com.google.android.material.navigation.NavigationView nv
    ) {
        return listener.onItemSelected(item);
    }
}
