/*
 * Hides the navigation and status bars at setup and keeps them hidden. The flag value is computed
 * once from three optional settings and then applied in three places: immediately, after a delay
 * each time the system reports the navigation shown again, and on every onResume event. All three
 * paths capture the same decor view and flag value, so the settings are read only at setup.
 */
package com.norteren.app.activity;

import android.view.View;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;
import com.norteren.app.IntegerValue;

public class HideNavigation extends AppObject {

    private BooleanValue immersive;
    private IntegerValue delay;
    private BooleanValue stableLayout;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);

        Scope scope = makeNewScope();
        boolean theImmersive = evalToBoolean(immersive, false, scope);
        boolean theStableLayout = evalToBoolean(stableLayout, false, scope);
        // Delay in milliseconds before hiding again; 2000 when delay is unset.
        int theDelay = evalToInteger(delay, 2000, scope);
        final View decorView = easy.activity.getWindow().getDecorView();
        // Example: with immersive and stableLayout both false, the value is just HIDE_NAVIGATION |
        // FULLSCREEN; stableLayout adds the two layout flags and immersive adds IMMERSIVE.
        final int flags =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        (theStableLayout ? (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : 0) |
                        (theImmersive ? View.SYSTEM_UI_FLAG_IMMERSIVE : 0);
        decorView.setSystemUiVisibility(flags);

        // A single Runnable instance is reused for every re-hide.
        final Runnable theRunnable = new Runnable() {
            @Override
            public void run() {
                decorView.setSystemUiVisibility(flags);
            }
        };
        View.OnSystemUiVisibilityChangeListener listener = new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    // navigation became visible: hide it again after a delay
                    decorView.postDelayed(theRunnable, theDelay);
                }
            }
        };
        decorView.setOnSystemUiVisibilityChangeListener(listener);

        // Applies the same flags again on each onResume event, so the bars are hidden on return
        // without waiting for the visibility listener.
        easy.events.addHandler("onResume", new Events.Handler() {
            @Override
            public Object onEvent(String id, Object... data) {
                decorView.setSystemUiVisibility(flags);
                return null;
            }
        });
    }
}
