/*
 * Connects an AndroidX Fragment's lifecycle callbacks to script actions set on this feature. Each
 * callback first calls setup, which on first use takes the Easy instance from the hosting
 * activity. It then builds a scope holding the fragment under both _fragment_ and "fragment" plus
 * the callback's arguments, and runs the matching action if one is set. onCreateView can also
 * inflate a layout, tag its root with the fragment and set it up, and lets its action swap the
 * returned view through the scope result. getFragment walks up from a view to find a fragment
 * tagged this way.
 */
package com.norteren.app;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewParent;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.EasyInstanceSource;
import com.norteren.ab.easy.Scope;
import com.norteren.app.app.Feature;

public class Fragment extends Feature {
    public static final String THIS_FRAGMENT = "_fragment_";

    private StringValue baseClass;
    private LayoutSource layout;
    private Action onCreate;
    private Action onCreateView;
    private Action onViewCreated;
    private Action onDestroy;
    private Action onDestroyView;
    private Action onPause;
    private Action onResume;

    /**
     * Does anything only while easy is null, so the first callback to arrive initializes the
     * feature for all later ones. The fragment must be attached, and its activity must implement
     * EasyInstanceSource, or the cast throws ClassCastException.
     */
    private void setup(androidx.fragment.app.Fragment fragment) {
        if (easy == null) {
            Log.i("Fragment", "easy is null, setting up");
            Easy e = ((EasyInstanceSource)fragment.getActivity()).getEasy();
            super.setup(e);
            // easy is read here through the field, so this relies on super.setup having stored e;
            // once stored, later callbacks skip this check.
            if (easy.activity == null) throw new CommonNode.AppError("Fragments may only " +
            "be used in an activity context.");
        }
    }

    public void onCreate(androidx.fragment.app.Fragment fragment, Bundle savedState) {
        setup(fragment);
        if (debug()) debug("onCreate " + fragment);
        if (onCreate != null) {
            if (debug()) debug("Executing onCreate");
            Scope scope = makeNewScope();
            scope.put(THIS_FRAGMENT, fragment);
            scope.put("fragment", fragment);
            scope.put("savedState", savedState);
            executeBoxed("onCreate", onCreate, scope);
        }
    }

    /**
     * Precedence of the returned view: a View left as the action's scope result, then the inflated
     * layout, then the view passed in. With a layout set and an action that returns a TextView,
     * the TextView is returned.
     */
    public android.view.View onCreateView(androidx.fragment.app.Fragment fragment, android.view.View view, 
    LayoutInflater inflater, android.view.ViewGroup container, Bundle savedState) {
        setup(fragment);
        if (debug()) debug("onCreateView " + fragment);
        Scope scope = makeNewScope();
        // The scope is made before inflating so that view setup and the action share it, with
        // _fragment_ already present during tryToSetupView.
        scope.put(THIS_FRAGMENT, fragment);

        if (layout != null) {
            if (debug()) debug("Inflating the layout");
            String ref = layout.getAttributeValue();
            int id = easy.getIntRef(ref, "layout");
            if (id <= 0) throw new CommonNode.AppError("Could not resolve " + ref);
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(id, container, false);
            // Tagging the root view is what lets getFragment find this fragment from any
            // descendant view.
            View.setMapValue(view, THIS_FRAGMENT, fragment);
            View.tryToSetupView(view, easy, scope, true);
        }

        if (onCreateView != null) {
            if (debug()) debug("Executing onCreateView");
            scope.put("view", view);
            scope.put("fragment", fragment);
            scope.put("inflater", inflater);
            scope.put("container", container);
            scope.put("savedState", savedState);
            executeBoxed("onCreateView", onCreateView, scope);

            // A non-View result, null included, keeps the current view.
            Object result = scope.result();
            if (result instanceof android.view.View) {
                view = (android.view.View)result;
            }
        }
        return view;
    }

    public void onViewCreated(androidx.fragment.app.Fragment fragment, android.view.View view, 
    Bundle savedState) {
        setup(fragment);
        if (debug()) debug("onViewCreated " + fragment);
        if (onViewCreated != null) {
            if (debug()) debug("Executing onViewCreated");
            Scope scope = makeNewScope();
            scope.put(THIS_FRAGMENT, fragment);
            scope.put("fragment", fragment);
            scope.put("view", view);
            scope.put("savedState", savedState);
            executeBoxed("onViewCreated", onViewCreated, scope);
        }
    }

    public void onDestroy(androidx.fragment.app.Fragment fragment) {
        setup(fragment);
        if (debug()) debug("onDestroy " + fragment);
        if (onDestroy != null) {
            if (debug()) debug("Executing onDestroy");
            Scope scope = makeNewScope();
            scope.put(THIS_FRAGMENT, fragment);
            scope.put("fragment", fragment);
            executeBoxed("onDestroy", onDestroy, scope);
        }
    }

    public void onDestroyView(androidx.fragment.app.Fragment fragment) {
        setup(fragment);
        if (debug()) debug("onDestroyView " + fragment);
        if (onDestroyView != null) {
            if (debug()) debug("Executing onDestroyView");
            Scope scope = makeNewScope();
            scope.put(THIS_FRAGMENT, fragment);
            scope.put("fragment", fragment);
            executeBoxed("onDestroyView", onDestroyView, scope);
        }
    }

    public void onPause(androidx.fragment.app.Fragment fragment) {
        setup(fragment);
        if (debug()) debug("onPause " + fragment);
        if (onPause != null) {
            if (debug()) debug("Executing onPause");
            Scope scope = makeNewScope();
            scope.put(THIS_FRAGMENT, fragment);
            scope.put("fragment", fragment);
            executeBoxed("onPause", onPause, scope);
        }
    }

    public void onResume(androidx.fragment.app.Fragment fragment) {
        setup(fragment);
        if (debug()) debug("onResume " + fragment);
        if (onResume != null) {
            if (debug()) debug("Executing onResume");
            Scope scope = makeNewScope();
            scope.put(THIS_FRAGMENT, fragment);
            scope.put("fragment", fragment);
            executeBoxed("onResume", onResume, scope);
        }
    }

    /**
     * Checks the view itself first, then each ancestor, so nested fragments resolve to the
     * innermost tagged one. Returns null when the chain reaches a parent that is not a View, or
     * when view starts as null.
     */
    public static androidx.fragment.app.Fragment getFragment(android.view.View view) {
        androidx.fragment.app.Fragment result = null;
        while (view != null) {
            Object fr = View.getMapValue(view, THIS_FRAGMENT);
            if (fr instanceof androidx.fragment.app.Fragment) {
                result = (androidx.fragment.app.Fragment)fr;
                break;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof android.view.View) {
                view = (android.view.View)parent;
            } else {
                view = null;
            }
        }
        return result;
    }
}
