/*
 * Exposes the activity's views to scripts as a read-only object. A property name is looked up as
 * an "id" resource in the app's package, and the matching view is found with findViewById. Integer
 * properties are taken directly as view ids. Writes and deletes do nothing, and getIds lists no
 * names, so enumeration yields nothing. A name with no resource id, or with no matching view,
 * reads as null.
 */
package com.norteren.ab.easy;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import org.mozilla.javascript.Scriptable;

public class Views implements Scriptable {
    private final Easy easy;
    private final Activity activity;
    private final Resources resources;
    private Scriptable prototype;
    private Scriptable parentScope;
    private final String packageName;
    private static final Object[] emptyArray = new Object[0];

    Views(Easy easy, Activity activity) {
        this.easy = easy;
        this.activity = activity;
        this.resources = activity.getResources();
        this.packageName = activity.getPackageName();
    }

    private int toId(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    public String getClassName() {
        return "Storage";
    }

    public Object get(String name, Scriptable start) {
        int id = toId(name);
        // getIdentifier gives 0 for an unknown name, so only positive ids are looked up; a found
        // id with no view in the current layout still returns null.
        if (id>0) {
            View v = activity.findViewById(id);
            if (v==null) {
                Log.i("Easy.Views", "No view for name " + name);
            }
            else Log.i("Easy.Views", "view found: " + name);
            return v;
        }
        Log.i("Easy.Views", "No id for name " + name);
        return null;
    }

    public View getView(String ref) {
        // The cast holds because the string get returns only a View or null.
        return (View)get(ref, this);
    }

    public Object get(int index, Scriptable start) {
        return activity.findViewById(index);
    }

    public boolean has(String name, Scriptable start) {
        int id = toId(name);
        // True only when the id exists and a view with that id is in the current layout.
        return id>0 && activity.findViewById(id)!=null;
    }

    public boolean has(int index, Scriptable start) {
        return activity.findViewById(index)!=null;
    }

    public void put(String name, Scriptable start, Object value) {
        // ignore
    }

    public void put(int index, Scriptable start, Object value) {
        // ignore
    }

    public void delete(String name) {
        // ignore
    }

    public void delete(int index) {
        // ignore
    }

    public Scriptable getPrototype() {
        return prototype;
    }

    public void setPrototype(Scriptable prototype) {
        this.prototype = prototype;
    }

    public Scriptable getParentScope() {
        return parentScope;
    }

    public void setParentScope(Scriptable parentScope) {
        this.parentScope = parentScope;
    }

    public Object[] getIds() {
        // TODO: return the existing ids
        return emptyArray;
    }

    public Object getDefaultValue(Class<?> hint) {
        return null;
    }

    public boolean hasInstance(Scriptable instance) {
        return instance instanceof Views;
    }
}
