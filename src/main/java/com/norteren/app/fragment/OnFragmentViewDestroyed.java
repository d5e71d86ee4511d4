/*
 * Runs the "Fragment.OnFragmentViewDestroyed" action whenever a fragment's view is destroyed.
 * After the base setup, one recursive lifecycle callback is registered, so nested fragments count
 * too. Each event gets a fresh scope holding only the fragment manager and the fragment, because
 * this callback receives no view.
 */
package com.norteren.app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.activity.EventHandler;

public class OnFragmentViewDestroyed extends EventHandler
{
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        easy.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                    Scope scope = makeNewScope();
                    scope.put("fragmentManager", fm);
                    scope.put("fragment", f);
                    runAction("Fragment.OnFragmentViewDestroyed", scope);
                }
            },
            true
        );
    }
}
