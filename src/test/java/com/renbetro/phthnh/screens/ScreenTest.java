/*
 * Tests how an activity node reacts to the lifecycle, keys, window settings and splash screen.
 * Screen builds each definition with handlers that write to t4, and each test then drives the
 * activity and checks Screen.log or the window's state. Tests that need a custom definition call
 * Screen.define and then start the activity themselves. A fragment tagged "Crashed" is the sign
 * that a screen failed.
 */
package com.renbetro.phthnh.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norteren.ab.easy.EasyActivityWithSplashScreen;
import com.renbetro.phthnh.Main;
import com.renbetro.phthnh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J03 lifecycle, J04 window, R04 splash screen, R21 views for scripts. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Test
    public void lifecycleHandlersRunInOrder() throws Exception {
        // "create:truetrue" joins two booleans: screen_button is found and screen_nope is not, so
        // the views are already bound when OnCreate runs.
        ActivityController<Main> c = Screen.start("""
                {"_type":"activity.OnCreate","action":js("t4('create:' + (views.screen_button != null) + (views.screen_nope == null))")},
                {"_type":"activity.OnPostCreate","action":js("t4('postCreate')")},
                {"_type":"activity.OnStart","action":js("t4('start')")},
                {"_type":"activity.OnResume","action":js("t4('resume')")},
                {"_type":"activity.OnPause","action":js("t4('pause')")},
                {"_type":"activity.OnStop","action":js("t4('stop')")},
                {"_type":"activity.OnDestroy","action":js("t4('destroy')")},
                {"_type":"activity.OnNewIntent","action":js("t4('new:' + intent.getStringExtra('k'))")}
                """, "");
        // The controller has already passed create, start and resume, so the new intent is logged
        // after "resume".
        c.newIntent(new Intent().putExtra("k", "v"));
        c.pause().stop().destroy();
        assertEquals("create:truetrue postCreate start resume new:v pause stop destroy", Screen.log());
    }

    @Test
    public void backAndKeysGoToScripts() throws Exception {
        // The back handler returns whether the button is visible (0 is View.VISIBLE), and a true
        // result keeps the activity open. The key listener claims only code 29, KEYCODE_A.
        Main main = Screen.start("""
                {"_type":"activity.OnBackPressed","action":js("t4('back'); views.screen_button.getVisibility() == 0")},
                js("events.addListener('onKeyDown', function(code, ev) { t4('down' + code); return code == 29; })")
                """, "").get();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // KEYCODE_A is 29, so the listener returns true. KEYCODE_B is 30, so it returns false, and
        // both codes are logged.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B)));
        assertEquals("back down29 down30", Screen.log());
        Screen.view(main, "screen_button").setVisibility(View.GONE);
        // With the button gone the handler returns false, so back goes on and finishes the
        // activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void finishAndContentViewAtRunTime() throws Exception {
        Main main = Screen.start("", """
                {"_id_":21,"_type":"Button","onClick":{"_type":"activity.SetContentView"},
                 "onLongClick":{"_type":"activity.Finish"}},
                {"_id_":80,"_type":"FrameLayout","onInit":js("t4('decor bound')")}
                """).get();
        Button button = Screen.view(main, "screen_button");
        button.performClick();
        assertNotNull(main.findViewById(R.id.contentHolder));
        // SetContentView with no view replaces the layout with the contentHolder container, so
        // screen_button leaves the hierarchy. Node 80's onInit also runs and logs "decor bound".
        assertNull(Screen.view(main, "screen_button"));
        assertEquals("decor bound", Screen.log());
        // The detached button still runs its long-click handler, and that handler finishes the
        // activity.
        button.performLongClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aScreenWithoutItsNodeShowsTheCrash() throws Exception {
        // The definition names only an activity "Other", so Main finds no node of its own and
        // shows the "Crashed" fragment.
        Screen.define("Other", "", "", "", "");
        Main main = com.renbetro.phthnh.Host.startMain().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Crashed"));
    }

    @Test
    public void windowDecorations() throws Exception {
        Screen.define("Main", """
                "fullScreen":{"_type":"activity.FullScreen","hideNavigation":{"_type":"activity.HideNavigation","immersive":b(true)}},
                "keepScreenOn":{"_type":"activity.KeepScreenOn"},
                "showWhenLocked":{"_type":"activity.ShowWhenLocked"},
                """, "", """
                {"_type":"activity.action_bar.SetTitle","title":s("Title from the node")},
                {"_type":"activity.action_bar.SetIcon","icon":ref(DrawableReference,"@drawable/green_dot")},
                {"_type":"activity.action_bar.SetIcon","icon":s("not a drawable")},
                {"_type":"activity.HideSoftKeyboard"}
                """, "");
        Main main = com.renbetro.phthnh.Host.startMain().get();
        int ui = main.getWindow().getDecorView().getSystemUiVisibility();
        // Full screen with immersive hidden navigation sets exactly these three flags.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE, ui);
        assertTrue(shadowOf(main.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertTrue(shadowOf(main).getShowWhenLocked());
        assertEquals("Title from the node", main.getSupportActionBar().getTitle());
        assertFalse(main.isFinishing());
        // The SetIcon given a string that is not a drawable neither finishes the activity nor
        // makes it crash.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Crashed"));
    }

    @Test
    public void splashScreenIsHeldWhileTheNodeKeepsItOn() throws Exception {
        Screen.define("EasyActivityWithSplashScreen", """
                "splashScreen":{"_type":"activity.SplashScreen","keepOn":b(true)},
                """, "", "", "");
        EasyActivityWithSplashScreen a = Robolectric.buildActivity(EasyActivityWithSplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(Screen.view(a, "screen_button"));
        // dispatchOnPreDraw returns true when a listener cancels the draw, so the splash is still
        // held. resetKeepOn releases it, and the next call lets drawing go on.
        assertTrue(a.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw());
        a.resetKeepOn();
        assertFalse(a.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw());
    }

    @Test
    public void withoutASplashScreenNodeTheSplashGoes() throws Exception {
        Screen.define("EasyActivityWithSplashScreen", "", "", "", "");
        EasyActivityWithSplashScreen a = Robolectric.buildActivity(EasyActivityWithSplashScreen.class).setup().get();
        // Without a splashScreen node, drawing is not held from the first frame, and the activity
        // still starts without crashing.
        assertFalse(a.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("Crashed"));
    }
}
