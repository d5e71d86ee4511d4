/*
 * Gives scripts a lookup object that computes each entry on first read and keeps it. Executing
 * Cache puts a new TheCache into the scope result. Every property read on that object goes through
 * getValue, which runs onPrepare with the requested key and stores what it produced. Script writes
 * and deletes are ignored, and every key reports as present.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public class Cache extends AppObject implements Action {

  private Action onPrepare;

  public Object execute(Scope scope) {
    scope.newObject();
    scope.putResult(new TheCache());
    return scope.result();
  }

  private class TheCache implements Scriptable {

    final HashMap<String,Object> data = new HashMap<String,Object>();
    /**
     * One scope is shared by every prepare call, and its "key" entry is overwritten on each miss.
     */
    final Scope scope = makeNewScope();

    private Object prepare(String key) {
      scope.put("key", key);
      executeBoxed("onPrepare", onPrepare, scope);
      Object value = scope.result();
      data.put(key, value);
      return value;
    }

    private Object getValue(String key) {
      Object value = data.get(key);
      // A stored null counts as a miss, so a key whose onPrepare yields null is prepared again on
      // every read.
      if (value == null) value = prepare(key);
      if (debug()) debug("getValue key=" + key + ", returning " + value);
      return value;
    }

    public String getClassName() { return "Cache"; }

    public Object get(String name, Scriptable start) {
      return getValue(name);
    }

    public Object get(int index, Scriptable start) {
      // Numeric indexes share the string key space, so index 3 and name "3" hit the same entry.
      return getValue("" + index);
    }

    public boolean has(String name, Scriptable start) { return true; }

    public boolean has(int index, Scriptable start) { return true; }

    public void put(String name, Scriptable start, Object value)
    {}

    public void put(int index, Scriptable start, Object value)
    {}

    public void delete(String name) {}
    
    public void delete(int index) {}

    public Scriptable getPrototype() { return null; }
    
    public void setPrototype(Scriptable prototype) {}
    
		public Scriptable getParentScope() { return null; }
		
		public void setParentScope(Scriptable parent) {}
		
		public Object[] getIds() {
		  return new Object[0];
		}

    public Object getDefaultValue(Class hint) { return null; }

    public boolean hasInstance(Scriptable instance) {
      return instance instanceof TheCache;
    }
  }
}
