/*
 * Exposes a named script variable in the global scope and keeps two hidden global entries, one
 * holding the value and one holding this object. A Rhino accessor property with the plain name
 * sends script reads and writes to getValue and setValue. Setup takes the initial value from the
 * init action, can delete a stored copy, restores it when persistence is on, and then listens for
 * storage changes. setValue moves observation from the old value to the new one, persists, runs
 * onChange and notifies observers, while objectChanged covers changes inside the same held value.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Observable;
import com.norteren.ab.easy.Observer;
import com.norteren.ab.easy.Persistable;
import com.norteren.ab.easy.Scope;
import com.norteren.app.activity.ActivityFeature;

import java.util.HashSet;
import java.util.Iterator;

import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Variable extends AppObject implements Observer, ActivityFeature {

    private StringValue name;
    private Action init;
    private Action onChange;
    private BooleanValue persist;
    private BooleanValue removePersistedValue;

    /**
     * Global key that holds the actual value, since the plain name is taken by the accessor
     * property defined in setup.
     */
    private String hiddenName() {
        return "_var_" + name;
    }

    private String hiddenSelfName() {
        return hiddenSelfName(name.getString());
    }

    /**
     * Static, so the key can be built from a bare name with no instance; for example, "count"
     * gives "_Variable_count".
     */
    public static String hiddenSelfName(String name) {
        return "_Variable_" + name;
    };

    @Override
    public boolean alwaysSetup() {
        return true;
    }

    /**
     * A Persistable current value keeps its identity and is refilled from a stored String. Any
     * other pairing, such as a non-String stored value or a non-Persistable current value, returns
     * the stored object in its place.
     */
    private Object restoreValue(Object value) {
        Object stored = easy.storage.getJava(name.getString());
        if (stored instanceof String && value instanceof Persistable) {
            ((Persistable)value).restoreFromString((String)stored);
        } else {
            value = stored;
        }
        if (debug()) debug("Restored persisted value, name=" + name);
        return value;
    }

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        Object value = null;
        // Init runs first, so a restored persisted value can replace its result.
        if (init != null) {
            Scope scope = makeNewScope();
            value = executeIfAction(init, scope);
        }
        // Deleting comes before the persist check, so the entry then counts as absent and the init
        // result is kept.
        if (removePersistedValue != null) {
            Scope scope = makeNewScope();
            boolean theRemove = evalToBoolean(removePersistedValue, false, scope);
            if (theRemove) {
                easy.storage.delete(name.getString());
            }
        }
        if (persist != null && persist.getBoolean()) {
            if (easy.storage.has(name.getString())) {
                value = restoreValue(value);
            } else {
                if (debug()) debug("No persisted value for name=" + name);
            }
            // Only the value present at setup is observed here; setValue handles observation for
            // later replacements.
            if (value instanceof Observable) {
                ((Observable)value).observe(this, makeNewScope());
            }
            // When storage changes, the new stored value is read into the current one and applied
            // with doPersist false, so the update is not written straight back to storage.
            easy.storage.observe(name.getString(), new Observer() {
                public void objectChanged(Object obj) {
                    Object value = getValue();
                    value = restoreValue(value);
                    setValue(value, false);
                }
            });
        }
        // Both hidden entries are stored before the property is defined, so the getter finds a
        // value at once.
        Scope global = easy.getGlobal();
        global.put(hiddenSelfName(), this);
        global.put(hiddenName(), value);
        if (debug()) debug("name=" + name + ", initial value=" + value);
        ScriptableObject obj = (ScriptableObject) global.toScriptable();
        Class cls = this.getClass();
        try {
            // With this object as the delegate, Rhino calls getter and setter on it and passes the
            // scriptable the property was accessed on. Attributes 0 means no read-only or hidden
            // flag. getMethod finds only public methods, so getter and setter must stay public.
            obj.defineProperty(name.getString(), this,
                cls.getMethod("getter", Scriptable.class),
                cls.getMethod("setter", Scriptable.class, Object.class), 0);
        } catch (Throwable ex) {
            throw new CommonNode.AppError("Internal error: " + ex.toString());
        }
    }

    public Object getter(Scriptable obj) {
        return getValue();
    }
    public void setter(Scriptable obj, Object value) {
        setValue(value);
    }

    public Object getValue() {
        Scope global = easy.getGlobal();
        Object value = global.get(hiddenName());
        if (debug()) debug("get value, name=" + name +
            ", value=" + value);
        return value;
    }

    public void setValue(Object value) {
        setValue(value, true);
    }

    /**
     * doPersist is false only when the value comes from storage. onChange runs after the new value
     * is stored, so it sees that value.
     */
    public void setValue(Object value, boolean doPersist) {
        Scope global = easy.getGlobal();
        Object oldValue = global.get(hiddenName());
        // Unobserving the replaced object stops its later changes from triggering onChange or
        // persistence for this variable.
        if (oldValue instanceof Observable) {
            ((Observable)oldValue).unobserve(this, makeNewScope());
        }
        global.put(hiddenName(), value);
        if (value instanceof Observable) {
            ((Observable)value).observe(this, makeNewScope());
        }
        if (debug()) debug("set value, name=" + name +
            ", value=" + value + ", old value=" + oldValue);
        if (doPersist && persist != null && persist.getBoolean()) {
            persistValue();
        }
        executeOnChange();
        notifyObservers();
    }

    @Override
    protected boolean needToObserveChildren() { return true; }

    @Override
    protected boolean needToSaveObservers() { return true; }

    @Override
    public Iterator<Observable> getObservableChildren() {
        HashSet<Observable> children = new HashSet<Observable>();
        Scope global = easy.getGlobal();
        Object child = global.get(hiddenName());
        // Values assigned from script can arrive wrapped by Rhino, so the wrapper is removed
        // before the Observable test. The result has at most one child.
        if (child instanceof NativeJavaObject) {
            child = ((NativeJavaObject) child).unwrap();
        }
        if (child instanceof Observable) {
            children.add((Observable)child);
        }
        return children.iterator();
    }

    /**
     * Persistable values are saved as strings, which matches restoreValue, where only a String
     * stored value is fed to restoreFromString.
     */
    private void persistValue() {
        Scope global = easy.getGlobal();
        Object value = global.get(hiddenName());
        if (value instanceof Persistable) {
            value = ((Persistable)value).persistToString();
        }
        easy.storage.set(name.getString(), value);
        if (debug()) debug("Persisted " + name + ", value=" + value);
    }

    /**
     * Runs when the held value changes in place. Unlike setValue, it does not call
     * notifyObservers, and onChange runs before the value is persisted.
     */
    public void objectChanged(Object obj) {
        executeOnChange();
        if (persist != null && persist.getBoolean()) {
            persistValue();
        }
    }

    private void executeOnChange() {
        if (onChange != null) {
            if (debug()) debug("Executing onChange");
            Scope scope = makeNewScope();
            // onChange reads the current value under the name "value" in a fresh scope.
            scope.put("value", getValue());
            executeBoxed("onChange", onChange, scope);
        } else {
            if (debug()) debug("No onChange action");
        }
    }

}
