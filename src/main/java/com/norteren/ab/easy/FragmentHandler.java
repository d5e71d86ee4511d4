/*
 * Routes androidx Fragment lifecycle callbacks to a matching com.norteren.app.Fragment feature.
 * Each public static method looks the feature up through getEasyFragment and forwards the call
 * with the fragment itself as the first argument. The lookup reads a public field named
 * easyFragment from the fragment by reflection. When that field is empty, it asks the hosting
 * Activity's Easy for a feature named after the fragment's simple class name and writes the result
 * back, so later callbacks reuse it. Every failure yields null, and the callback then does
 * nothing.
 */
package com.norteren.ab.easy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norteren.app.Fragment;

import java.lang.reflect.Field;

public class FragmentHandler {

    /**
     * Returns null for a null fragment, for a fragment without a public easyFragment field
     * (getField sees only public fields), for an Activity that is not an EasyInstanceSource, and
     * for a fragment class outside the app's package.
     */
    public static Fragment getEasyFragment(androidx.fragment.app.Fragment f) {
        if (f == null) return null;

        try {
            Field field = f.getClass().getField("easyFragment");
            Fragment easyFragment = (Fragment) field.get(f);

            if (easyFragment == null) {
                Log.i("FragmentHandler", "do not have easyFragment for " + f);
                Activity act = f.getActivity();
                if (act == null) return null;
                if (!(act instanceof EasyInstanceSource)) return null;

                String pack = f.getClass().getPackage().getName();
                // The match is exact: a class in package a.b qualifies only when the application
                // id is a.b, not a.b.ui.
                if (!pack.equals(act.getPackageName())) return null;
                String name = f.getClass().getSimpleName();

                Easy easy = ((EasyInstanceSource) act).getEasy();

                if (easy == null) {
                    Log.i("FragmentHandler", "Activity return null instead of Easy");
                    return null;
                }
                easyFragment = easy.findFeature(name, Fragment.class);
                // Caches the lookup in the fragment, so findFeature normally runs once per
                // instance; a null result is stored too, and the lookup is tried again on the next
                // call.
                field.set(f, easyFragment);
            } else {
                Log.i("FragmentHandler", "have easyFragment for " + f);
            }
            return easyFragment;
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            Log.e("FragmentHandler", "error", ex);
            return null;
        }
    }

    public static void onCreate(androidx.fragment.app.Fragment f, Bundle savedInstanceState) {
        Fragment easyFragment = getEasyFragment(f);
        if (easyFragment != null) easyFragment.onCreate(f, savedInstanceState);
    }

    /**
     * When no feature is found, the view passed in is returned unchanged, so the result can always
     * be used as the fragment's view.
     */
    public static View onCreateView(androidx.fragment.app.Fragment f, View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fragment easyFragment = getEasyFragment(f);
        if (easyFragment != null) return easyFragment.onCreateView(f, view, inflater, container, savedInstanceState);
        else return view;
    }

    public static void onViewCreated(androidx.fragment.app.Fragment f, View view, Bundle savedInstanceState) {
        Fragment easyFragment = getEasyFragment(f);
        if (easyFragment != null) easyFragment.onViewCreated(f, view, savedInstanceState);
    }

    public static void onDestroy(androidx.fragment.app.Fragment f) {
        Fragment easyFragment = getEasyFragment(f);
        if (easyFragment != null) easyFragment.onDestroy(f);
    }

    public static void onDestroyView(androidx.fragment.app.Fragment f) {
        Fragment easyFragment = getEasyFragment(f);
        if (easyFragment != null) easyFragment.onDestroyView(f);
    }

    public static void onPause(androidx.fragment.app.Fragment fragment) {
        Fragment easyFragment = getEasyFragment(fragment);
        if (easyFragment != null) easyFragment.onPause(fragment);
    }

    public static void onResume(androidx.fragment.app.Fragment fragment) {
        Fragment easyFragment = getEasyFragment(fragment);
        if (easyFragment != null) easyFragment.onResume(fragment);
    }
}
