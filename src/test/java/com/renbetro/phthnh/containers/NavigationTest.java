/*
 * Tests the navigation containers of drawer.json: the drawer opened from the toolbar, the
 * NavigationView menu, the bottom navigation bar and the options menu. Most tests start Main
 * through ListsTest.start. A test then selects a menu item, lets the drawer's slide or the posted
 * work run, and checks toasts, broadcasts, item titles and which fragment fills the nav_box
 * container. id resolves id names, and inBox returns the fragment currently in nav_box.
 */
package com.renbetro.phthnh.containers;

import static com.renbetro.phthnh.containers.ListsTest.start;
import static com.renbetro.phthnh.containers.ListsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.norteren.ab.easy.EasyFragment;
import com.norteren.support7.NavigationDrawerSelector;
import com.renbetro.phthnh.Host;
import com.renbetro.phthnh.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    static int id(Main main, String name) {
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    static Fragment inBox(Main main) {
        // Returns whichever fragment the container holds now, so a test can compare it before and
        // after a selection.
        return main.getSupportFragmentManager().findFragmentById(id(main, "nav_box"));
    }

    /** Runs the frames of the drawer's slide, as drawing the window would. */
    static void frames(View drawer) {
        // 40 steps of 20 ms advance 800 ms of looper time. computeScroll after each step lets the
        // drawer move its settle animation on.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void aLayoutToolbarClaimsTheActionBarOfAScreenWithoutOneAndTogglesTheDrawer() throws Exception {
        Host.forgetInstallCheck();
        Host.installedByAppBuilder();
        try (InputStream in = NavigationTest.class.getResourceAsStream("/containers/drawer.json")) {
            Host.definition(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        ActivityController<Main> c = Robolectric.buildActivity(Main.class);
        // The theme must be set before setup runs onCreate, so this test builds the controller
        // itself instead of using ListsTest.start.
        c.get().setTheme(c.get().getResources().getIdentifier("nav_no_action_bar", "style", c.get().getPackageName()));
        Main main = c.setup().get();
        Toolbar toolbar = view(main, "nav_toolbar");
        assertEquals("Phthnh", toolbar.getTitle().toString());
        // A support action bar together with a navigation icon shows the layout's toolbar was
        // taken as the action bar, with a drawer toggle installed.
        assertTrue(main.getSupportActionBar() != null && toolbar.getNavigationIcon() != null);
        assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
        frames(view(main, "nav_drawer"));
        assertTrue(((DrawerLayout) view(main, "nav_drawer")).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerMenuSelectionClosesTheDrawerBroadcastsAndSwapsTheFragment() throws Exception {
        Main main = start("drawer.json");
        DrawerLayout drawer = view(main, "nav_drawer");
        NavigationView nav = view(main, "nav_menu");
        assertEquals("Header", ((TextView) nav.getHeaderView(0)).getText().toString());
        assertEquals(3, nav.getMenu().size());
        assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
        frames(drawer);
        assertTrue("open", drawer.isDrawerOpen(GravityCompat.START));
        // The selection closes the open drawer, so frames must run again before isDrawerOpen can
        // report false.
        nav.getMenu().performIdentifierAction(id(main, "nav_news"), 0);
        frames(drawer);
        assertFalse("closed", drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(ShadowToast.showedToast("picked News"));
        assertTrue(ShadowToast.showedToast("drawer event"));
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // The count is taken here so the test can later check that selecting nav_info sends no
        // further broadcast.
        int count = sent.size();
        // The last broadcast carries the selected item's id under the extra "id".
        assertEquals(id(main, "nav_news"), sent.get(count - 1).getIntExtra("id", 0));
        assertEquals(View.VISIBLE, view(main, "nav_news").getVisibility());
        assertEquals(View.GONE, view(main, "nav_home").getVisibility());
        // A selector whose context is no activity listens to nothing, and leaves the window quietly.
        View lone = new NavigationDrawerSelector(main.getApplicationContext());
        drawer.addView(lone);
        drawer.removeView(lone);
        assertTrue(inBox(main) instanceof EasyFragment);
        assertEquals(id(main, "pager_page"), inBox(main).getView().getId());
        // nav_info only runs its own action: it shows "info" without broadcasting or replacing the
        // fragment.
        nav.getMenu().performIdentifierAction(id(main, "nav_info"), 0);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("info"));
        assertEquals(count, shadowOf(main.getApplication()).getBroadcastIntents().size());
        assertEquals(id(main, "pager_page"), inBox(main).getView().getId());
    }

    @Test
    public void bottomNavigationSwapsTheFragmentDispatchesItsEventAndFollowsItemValues() throws Exception {
        // The drawer shows another menu and the options menu inflates none, so the bar alone binds its menu's item values.
        Main main = start("drawer.json", "\"_id_\":30,\"value_\":\"@menu/nav_menu\"", "\"_id_\":30,\"value_\":\"@menu/legacy_menu\"",
                "easy.inflateMenu(s, 'menu/nav_menu'); ", "");
        BottomNavigationView bottom = view(main, "nav_bottom");
        // Selecting an item is handled through the main looper, so the looper is idled before the
        // fragment is checked.
        bottom.setSelectedItemId(id(main, "nav_news"));
        ShadowLooper.idleMainLooper();
        assertEquals(id(main, "pager_page"), inBox(main).getView().getId());
        assertTrue(ShadowToast.showedToast("bottom nav_news"));
        // Clicking nav_head changes an item value, and the bar's menu takes it up as the new title
        // "Latest".
        view(main, "nav_head").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Latest", bottom.getMenu().findItem(id(main, "nav_news")).getTitle().toString());
        bottom.setSelectedItemId(id(main, "nav_info"));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("info"));
        assertEquals(id(main, "pager_page"), inBox(main).getView().getId());
    }

    @Test
    public void optionsMenuRunsItemActionsAndFollowsItemValues() throws Exception {
        Main main = start("drawer.json");
        // The menu is built by hand and passed to the activity's callbacks, so the test can read
        // the titles they set.
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertEquals("Flag off", menu.findItem(id(main, "nav_flag")).getTitle().toString());
        // Both titles come from item values: the flag starts off, and "More 4" reflects a value in
        // the definition.
        assertEquals("More 4", menu.findItem(id(main, "nav_more")).getTitle().toString());
        // The save action shows its toast at once, so no looper idle is needed here.
        shadowOf(main).clickMenuItem(id(main, "nav_save"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(id(main, "nav_flag"));
        ShadowLooper.idleMainLooper();
        // Titles and checked state are applied again only in onPrepareOptionsMenu, so the flag's
        // new value shows after this second call.
        main.onPrepareOptionsMenu(menu);
        assertEquals("Flag on", menu.findItem(id(main, "nav_flag")).getTitle().toString());
        assertTrue(menu.findItem(id(main, "nav_flag")).isChecked());
        shadowOf(main).clickMenuItem(id(main, "nav_deep"));
        assertEquals("deep", ShadowToast.getTextOfLatestToast());
    }
}
