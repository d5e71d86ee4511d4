/*
 * A string-keyed HashMap that Rhino scripts can read and write as a plain object; it reports every
 * change to observers and saves and loads itself as JSON. Script property access goes through the
 * Scriptable methods to the map, with integer indices stored under their decimal string keys.
 * Observers of the map are also registered on every Observable value inside it and kept in step as
 * values are replaced or removed, so a change inside a nested value reaches the same observers.
 * Persistence uses Rhino's JSON support with easy's context and global scope.
 */
package com.norteren.ab.easy;

import android.util.Log;

import com.norteren.app.AppObject;
import com.norteren.app.Debug;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

public class MapObject extends HashMap<String, Object> implements Scriptable, Observable, Persistable {

    private final Easy easy;

    public MapObject(Scope scope, Easy easy) {
        super();
        this.easy = easy;
        this.defaultScope = scope;
    }

    public MapObject(Map<String, Object> map, Scope scope, Easy easy) {
        super(map);
        this.easy = easy;
        this.defaultScope = scope;
    }

    /**
     * Returned as the Rhino parent scope, and used when passing observers on to values added
     * later.
     */
    private final Scope defaultScope;

    private Debug debug;
    private AppObject debugSrc;

    public void setDebug(Debug debug, AppObject src) {
        this.debug = debug;
        this.debugSrc = src;
    }

    @Override
    public String getClassName() {
        return "MapObject";
    }

    @Override
    public Object get(String s, Scriptable scriptable) {
        // Answers Scriptable.NOT_FOUND for a missing key, so scripts see undefined, while a key
        // mapped to null returns null.
        return containsKey(s) ? get(s) : NOT_FOUND;
    }

    @Override
    public Object get(int i, Scriptable scriptable) {
        // Index access shares the string keys, so obj[3] and obj["3"] read the same entry.
        return get("" + i, scriptable);
    }

    @Override
    public boolean has(String s, Scriptable scriptable) {
        return containsKey(s);
    }

    @Override
    public boolean has(int i, Scriptable scriptable) {
        return containsKey("" + i);
    }

    /**
     * Every write, including one from a script, moves this map's observers from the old value to
     * the new one and notifies all observers, even when the same value is stored again.
     */
    @Override
    public Object put(String k, Object v) {
        // Store the underlying Java object rather than the Rhino wrapper
        if (v instanceof NativeJavaObject) {
            v = ((NativeJavaObject) v).unwrap();
        }

        Object old = super.get(k);  
        if (old != null) removeObservers(old);
        
        if (debug != null) debug.out(debugSrc, "Set "+k+", old value: "+old+", new value: "+v);
        Object ret = super.put(k, v);
        
        addObservers(v);
    
        notifyObservers();
        return ret;
    }

    @Override
    public void clear() {
        // Observers are detached from every value before the entries are removed, then notified
        // once.
        for (Object v : values()) removeObservers(v);
        super.clear();
        notifyObservers();
    }

    @Override
    public boolean remove(Object key, Object value) {
        // Observers are detached from value and notified even when the pair does not match and
        // nothing is removed.
        removeObservers(value);
        boolean ret = super.remove(key, value);
        notifyObservers();
        return ret;
    }

    @Override
    public void put(String s, Scriptable scriptable, Object o) {
        put(s, o);
    }

    @Override
    public void put(int i, Scriptable scriptable, Object o) {
        put("" + i, o);
    }

    @Override
    public void delete(String s) {
        // Removes the key only if it still maps to the value just read, going through remove(key,
        // value) so observers are updated.
        remove(s, get(s));
    }

    @Override
    public void delete(int i) {
        delete("" + i);
    }

    @Override
    public Scriptable getPrototype() {
        // Having no prototype, scripts see only the map's own keys.
        return null;
    }

    @Override
    public void setPrototype(Scriptable scriptable) {

    }

    @Override
    public Scriptable getParentScope() {
        Log.i("MapObject", "getParentScope called");
        // Always the construction scope; setParentScope only logs.
        return defaultScope.toScriptable();
    }

    @Override
    public void setParentScope(Scriptable scriptable) {
        Log.i("MapObject", "setParentScope called, scriptable=" + scriptable);
    }

    @Override
    public Object[] getIds() {
        return this.keySet().toArray();
    }

    @Override
    public Object getDefaultValue(Class<?> aClass) {
        return null;
    }

    @Override
    public boolean hasInstance(Scriptable scriptable) {
        return scriptable instanceof MapObject;
    }

    private Set<Observer> observers;

    /**
     * Keeps the observer for values added later and registers it at once, with the given scope, on
     * every current Observable value; the set stores a duplicate observer only once.
     */
    @Override
    public synchronized void observe(Observer observer, Scope scope) {
        if (observers == null) observers = new HashSet<Observer>();
        observers.add(observer);
        Iterator<Object> iter = values().iterator();
        if (debug != null) debug.out(debugSrc, "Adding an observer, have "+ this.values().size()+" values");
        Object v;
        while (iter.hasNext()) {
            v = iter.next();
            if (v instanceof Observable)
                ((Observable) v).observe(observer, scope);
        }
    }

    @Override
    public synchronized void unobserve(Observer observer, Scope scope) {
        if (observers != null) observers.remove(observer);
        Iterator<Object> iter = values().iterator();
        Object v;
        while (iter.hasNext()) {
            v = iter.next();
            if (v instanceof Observable)
                ((Observable) v).unobserve(observer, scope);
        }
    }

    /**
     * Called after a value is stored; values that are not Observable are left alone.
     */
    private void addObservers(Object v) {
        if (observers != null && observers.size() != 0) {
            if (v instanceof Observable) {
                Observable ov = (Observable) v;
                Iterator<Observer> iter = observers.iterator();
                while (iter.hasNext())
                    ov.observe(iter.next(), defaultScope);
            } else {
                if (debug != null) debug.out(debugSrc, "The value is not observable, type="+ AppObject.typeOf(v));
            }
        } else {
            if (debug != null) debug.out(debugSrc, "No observers to pass to a new value");
        }

    }

    private void removeObservers(Object v) {

        if (v instanceof Observable && observers != null) {
            Observable ov = (Observable) v;
            Iterator<Observer> iter = observers.iterator();
            while (iter.hasNext())
                ov.unobserve(iter.next(), defaultScope);
        }
    }

    private synchronized void notifyObservers() {
        if (observers != null) {
            if (debug != null) debug.out(debugSrc, "Notifying "+observers.size()+" observers");
            // Iterating over a copy lets an observer observe or unobserve during objectChanged
            // without breaking the loop; each observer receives this map.
            Object[] copy = observers.toArray();
            for (int i = 0; i < copy.length; i++) {
                ((Observer) copy[i]).objectChanged(this);
            }
        } else {
            if (debug != null) debug.out(debugSrc, "No observers to notify");
        }
    }

    @Override
    public String persistToString() {

        // Serializes the whole map with no replacer or indent, using the Context from easy.cx()
        // and the global scope.
        Object obj = NativeJSON.stringify(easy.cx(), easy.getGlobal().toScriptable(), this, null, null);
        return obj.toString();
    }

    @Override
    public void restoreFromString(String data) {


        // The reviver returns each value unchanged, so the result is the plain parsed object.
        Scriptable object = (Scriptable) NativeJSON.parse(easy.cx(), easy.getGlobal().toScriptable(), data, new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return args[1];
            }
        });
        // Each top-level key is written through put, so {"a":1,"b":2} causes two notifications;
        // keys already in the map but absent from the data are kept.
        Object[] ids = object.getIds();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                String key = ids[i].toString();
                Object value = object.get(key, object);

                put(key, value);
            }
        }
    }
}
