/*
 * Evaluates an object and runs an action once per element, putting the key and value into the
 * scope as _key_ and _item_ before each run. Rhino Scriptable objects are walked by their ids,
 * Java arrays and Collections by zero-based index, and Maps by their keys. Null, undefined and
 * empty inputs run nothing, and any other type raises an AppError. Every iteration shares one
 * scope, so the action sees values left by the previous run, and the last key and item stay in the
 * scope after the loop.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Scriptable;

public class ForEach extends AppObject implements Action {
    public static final String ITEM = "_item_";
    public static final String KEY = "_key_";

    private Action object;
    private Action action;

    public Object execute(Scope scope) {
        Object theObject = executeIfAction(object, scope);
        if (theObject == null) {
            if (debug()) debug("The object is null");
        } else if (! isDefined(theObject)) {
            if (debug()) debug("The object is undefined");
        } else if (theObject instanceof Scriptable) {
            Scriptable scriptable = (Scriptable)theObject;
            Object[] ids = scriptable.getIds();
            if (ids == null || ids.length == 0) {
                if (debug()) debug("No items, object=" + theObject);
                return scope.result();
            }
            if (debug()) debug(ids.length + " items, object=" + theObject);
            for (int i = 0; i < ids.length; i++) {
                Object key = ids[i];
                scope.put(KEY, key);
                // Numeric ids use the int overload of get because Rhino keeps indexed slots apart
                // from named ones; an id of 2 reads index 2, not a property called "2".
                if (key instanceof Number) {
                    int idx = ((Number)key).intValue();
                    Object value = scriptable.get(idx, scriptable);
                    if (debug()) debug("key=" + idx + ", item=" + value);
                    scope.put(ITEM, value);
                } else {
                    String name = key.toString();
                    Object value = scriptable.get(name, scriptable);
                    if (debug()) debug("key=" + name + ", item=" + value);
                    scope.put(ITEM, value);
                }
                // Both names are set before the action runs, so it always sees a matching key and
                // item.
                easy.execute(action, scope);
            }
        } else if (theObject.getClass().isArray()) {
            int n = Array.getLength(theObject);
            if (n == 0) {
                if (debug()) debug("No items, object=" + theObject);
                return scope.result();
            }
            if (debug()) debug(n + " items, object=" + theObject);
            for (int i = 0; i < n; i++) {
                // Array.get boxes primitives: an int[] {4, 5} yields Integer 4 with key 0, then 5
                // with key 1.
                Object value = Array.get(theObject, i);
                if (debug()) debug("key=" + i + ", item=" + value);
                scope.put(KEY, i);
                scope.put(ITEM, value);
                easy.execute(action, scope);
            }
        } else if (theObject instanceof Map) {
            Map map = (Map)theObject;
            if (map.isEmpty()) {
                if(debug()) debug("No items, object=" + theObject);
                return scope.result();
            }
            // Order follows the map's own iteration. The action must not add or remove map
            // entries, or a standard java.util map's iterator throws
            // ConcurrentModificationException.
            Iterator iter = map.keySet().iterator();
            while(iter.hasNext()) {
                Object key = iter.next();
                Object value = map.get(key);
                if (debug()) debug("key=" + key + ", item=" + value);
                scope.put(KEY, key);
                scope.put(ITEM, value);
                easy.execute(action, scope);
            }
        } else if (theObject instanceof Collection) {
            Collection col = (Collection)theObject;
            if (col.isEmpty()) {
                if(debug()) debug("No items, object=" + theObject);
                return scope.result();
            }
            Iterator iter = col.iterator();
            // index counts iterator steps, so for an unordered Set the key is only a position: the
            // third element seen gets 2.
            int index = 0;
            while(iter.hasNext()) {
                Object value = iter.next();
                if (debug()) debug("key=" + index + ", item=" + value);
                scope.put(KEY, index);
                scope.put(ITEM, value);
                easy.execute(action, scope);
                index++;
            }
        } else {
            throw new CommonNode.AppError("Wrong object type: " + typeOf(theObject), "object");
        }
        return scope.result();
    }
}
