/*
 * Configures a splash screen and how it leaves. Colors and drawables are held as attribute
 * sources. keepOn, showForAtLeast, onExit and exitAnimation are expressions evaluated in a fresh
 * scope each time their method runs. On exit, the onExit action runs first; then the splash view
 * is either animated out and removed when the animation ends, or removed at once.
 */
package com.norteren.app.activity;

import android.view.animation.Animation;

import androidx.core.splashscreen.SplashScreenViewProvider;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.ColorAttributeSource;
import com.norteren.app.DrawableAttributeSource;

public class SplashScreen extends AppObject {

    private ColorAttributeSource background;
    private ColorAttributeSource iconBackground;
    private DrawableAttributeSource icon;
    private DrawableAttributeSource brandingImage;

    private Action exitAnimation;

    private Action keepOn; //  boolean
    private Action showForAtLeast; // double sec
    private Action onExit;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
    }

    public boolean evalKeepOn() {
        Scope scope = makeNewScope();
        // An unset keepOn gives false.
        return evalToBoolean(keepOn, false, scope);
    }

    public long evalShowForAtLeast() { // returns milliseconds
        // Takes seconds and returns milliseconds, rounded: 1.25 gives 1250 and 0.0004 gives 0. An
        // unset value gives 0, and a null result throws.
        if (showForAtLeast == null) return 0;
        Scope scope = makeNewScope();
        Double value = evalToDouble(showForAtLeast, null, scope);
        if (value == null) throw new AppError("showForAtLeast must evaluate to a number");
        return Math.round(value * 1000);
    }

    public void onExit(SplashScreenViewProvider viewProvider) {
        Scope scope = makeNewScope();
        // The onExit action and the exitAnimation expression share this scope, so both can use
        // "viewProvider".
        scope.put("viewProvider", viewProvider);
        executeBoxed("onExit", onExit, scope);
        if (exitAnimation != null) {
            Object objAnim = executeIfAction(exitAnimation, scope);
            if (objAnim instanceof Animation) {
                Animation anim = (Animation) objAnim;
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal waits for the end of the animation; it is the only removal on
                        // this path.
                        viewProvider.remove();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                viewProvider.getView().startAnimation(anim);
            } else throw new AppError("exitAnimation evaluated to a wrong type: " + typeOf(objAnim));
        } else {
            // With no exit animation, the view is removed right after onExit runs.
            viewProvider.remove();
        }
    }
}
