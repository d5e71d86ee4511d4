/*
 * Runs the "Fragment.OnFragmentViewCreated" action each time the activity's support
 * FragmentManager reports that a fragment has created its view. setup lets the base class prepare
 * first and then registers one lifecycle callback. Each event gets a fresh scope holding the
 * manager, the fragment, its view and the saved state.
 */
package com.norteren.app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.activity.EventHandler;

public class OnFragmentViewCreated extends EventHandler
{
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        // Passing true registers the callback recursively, so fragments nested in child fragment
        // managers also trigger the action.
        easy.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override public void onFragmentViewCreated(FragmentManager fm, Fragment f,
                        View v, Bundle savedInstanceState) {
                    Scope scope = makeNewScope();
                    scope.put("fragmentManager", fm);
                    scope.put("fragment", f);
                    scope.put("view", v);
                    scope.put("savedState", savedInstanceState);
                    runAction("Fragment.OnFragmentViewCreated", scope);
                }
            },
            true
        );
    }
}
