/*
 * Places a Fragment into a FragmentContainerView with a replace transaction on the activity's
 * support FragmentManager, and can give the fragment arguments first. The container, fragment and
 * arguments are evaluated in that order; the first two are required and type-checked. The scope
 * result is returned unchanged, since nothing new is put into it.
 */
package com.norteren.app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import org.mozilla.javascript.ScriptableObject;

public class Set extends AppObject implements Action {
    private Action container;
    private Action fragment;
    private Action arguments;

    @Override
    public Object execute(Scope scope) {
        if(debug()) debug("executing");
        ensureInActivity();

        View theContainer = evalToView(container, scope);
        if(theContainer instanceof FragmentContainerView == false)
            throw new CommonNode.AppError("Expected FragmentContainerView, got " + typeOf(theContainer));
        FragmentContainerView fcv = (FragmentContainerView) theContainer;

        Fragment theFragment = evalToFragment(fragment, scope);
        if(theFragment == null)
            throw new CommonNode.AppError("The fragment evaluated to null or wrong type");

        Object theArguments = this.executeIfAction(arguments, scope);
        // A script object is turned into a Bundle. Only string keys are kept, and only String,
        // Integer, Long, Double, Short and byte[] values are copied; any other value is skipped.
        // For example, {title: "Home", done: true} yields a Bundle holding just title.
        if(theArguments instanceof ScriptableObject) {
            ScriptableObject so = (ScriptableObject) theArguments;
            Bundle b = new Bundle();
            Object[] ids = so.getIds();
            if(ids != null)
                for(int i=0; i<ids.length; i++) {
                    Object key = ids[i];
                    if(key instanceof String) {
                        String name = (String) key;
                        Object value = so.get(name);
                        if(value instanceof String) b.putString(name, (String) value);
                        else if(value instanceof Integer) b.putInt(name, (Integer) value);
                        else if(value instanceof Long) b.putLong(name, (Long) value);
                        else if(value instanceof Double) b.putDouble(name, (Double) value);
                        else if(value instanceof Short) b.putShort(name, (Short) value);
                        else if(value instanceof byte[]) b.putByteArray(name, (byte[]) value);
                        else if(debug()) debug("Ignored value for name " + name + " because cannot handle this type: " + typeOf(value));
                    }
                }
            theArguments = b;
        }
        // Any other value, including null, leaves the fragment's existing arguments untouched.
        if(theArguments instanceof Bundle) {
            Bundle b = (Bundle) theArguments;
            if(debug()) debug("Arguments: " + b);
            theFragment.setArguments(b);
        }

        if(debug()) debug("container=" + theContainer + ", fragment=" + fragment);

        // The transaction is skipped while the activity is finishing or destroyed.
        // commitAllowingStateLoss schedules the commit even after the activity's state has been
        // saved. An IllegalStateException is only logged, so a failed swap never stops the action.
        if(!easy.activity.isDestroyed() && !easy.activity.isFinishing()) {
            try {
                FragmentManager fm = easy.activity.getSupportFragmentManager();
                fm.beginTransaction().replace(fcv.getId(), theFragment).commitAllowingStateLoss();
                if(debug()) debug("Fragment set: " + theFragment);
            } catch (IllegalStateException ex) {
                if(debug()) debug("Could not set the fragment: " + ex.getMessage());
            }
        } else {
            if(debug()) debug("Could not set the fragment because the activity is finishing or destroyed");
        }

        return scope.result();
    }
}
