/*
 * Installs the AndroidX splash screen before the base activity is created, then controls how long
 * it stays and how it exits using the app's own splash screen object, if one is configured. The
 * platform polls the keep-on condition. The splash stays while the configured minimum time since
 * onCreate has not yet passed, and after that for as long as keepOn is true, which resetKeepOn
 * clears. On exit, the app's splash object takes the view provider, or the provider is simply
 * removed when there is no such object.
 */
package com.norteren.ab.easy;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;

public class EasyActivityWithSplashScreen extends EasyActivity {
    private SplashScreen androidSplashScreen;
    /**
     * Counts how often the platform polled the keep-on condition; the value is only logged when
     * the splash exits.
     */
    int count = 0;
    private boolean keepOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        var startTime = System.currentTimeMillis();
        // installSplashScreen has to run before super.onCreate, as the AndroidX splash screen
        // library requires.
        androidSplashScreen = SplashScreen.Companion.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        var easy = getEasy();
        com.norteren.app.activity.SplashScreen splashScreen = easy.getEasyActivity().getSplashScreen();
        long atLeast = splashScreen != null ? splashScreen.evalShowForAtLeast() : 0;
        keepOn = splashScreen != null && splashScreen.evalKeepOn();
        androidSplashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                if (isFinishing())
                    return false;
                count++;
                if (splashScreen == null)
                    return false;
                // Example: with atLeast 2000, every poll in the first 2000 ms after startTime
                // returns true whatever keepOn holds; a value of 0 skips the time check.
                if (atLeast != 0) {
                    var time = System.currentTimeMillis();
                    if (time - startTime < atLeast)
                        return true;
                }
                return keepOn;
            }
        });
        androidSplashScreen.setOnExitAnimationListener(new SplashScreen.OnExitAnimationListener() {
            @Override
            public void onSplashScreenExit(@NonNull SplashScreenViewProvider splashScreenViewProvider) {
                if (isFinishing())
                    return;
                Log.i("SplashScreen", "count=" + count);
                if (splashScreen != null)
                    splashScreen.onExit(splashScreenViewProvider);
                else
                    splashScreenViewProvider.remove();
            }
        });
    }

    public void resetKeepOn() {
        keepOn = false;
    }
}
