/*
 * Frame layout view that, after the usual view setup, evaluates an optional action to a fragment
 * and puts it into this container through the activity's support fragment manager.
 */
package com.norteren.app;

import androidx.fragment.app.FragmentManager;

import com.norteren.ab.easy.Scope;

public class FragmentContainerView extends FrameLayout {
    private Action fragment;

    public void setupView(android.view.View view, Scope scope) {
        super.setupView(view, scope);
        if (this.fragment != null) {
            androidx.fragment.app.Fragment fragment = evalToFragment(this.fragment, scope);
            if (fragment != null) setFragment(fragment);
        }
    }

    public void setFragment(androidx.fragment.app.Fragment fragment) {
        // A transaction started on a finishing or destroyed activity cannot take effect, so it is
        // skipped here.
        if (easy.activity.isDestroyed() || easy.activity.isFinishing()) {
            if (debug()) debug("Could not set the fragment because the activity is finishing or destroyed");
            return;
        }
        try {
            FragmentManager fm = easy.activity.getSupportFragmentManager();
            // replace removes any fragment now held in this container id; commitAllowingStateLoss
            // also lets the change through after the state is saved, at the cost of losing it if
            // that state is restored.
            fm.beginTransaction().replace(getIntViewId(), fragment).commitAllowingStateLoss();
            if (debug()) debug("Fragment set: " + fragment);
        } catch (IllegalStateException ex) {
            if (debug()) debug("Could not set the fragment: " + ex.getMessage());
        }
    }
}
