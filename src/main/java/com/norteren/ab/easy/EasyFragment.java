/*
 * Fragment that, after normal layout inflation, sets up the inflated view tree with the hosting
 * activity's Easy instance.
 */
package com.norteren.ab.easy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class EasyFragment extends Fragment {
    public EasyFragment() {
        super();
    }
    public EasyFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // super inflates the layout id passed to the constructor; with the no-argument constructor
        // it returns null and no setup happens.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            if (getActivity() instanceof EasyActivity) {
                EasyActivity ea = (EasyActivity) getActivity();
                Easy easy = ea.getEasy();
                // Each created view gets a fresh scope from makeNewScope; when the host is not an
                // EasyActivity the setup is skipped and only logged.
                com.norteren.app.View.tryToSetupView(view, easy, easy.makeNewScope(), true);
            }
            else
                Log.i("EasyFragment", "Cannot setup view, activity is not an instance of EasyActivity");
        }
        return view;
    }
}
