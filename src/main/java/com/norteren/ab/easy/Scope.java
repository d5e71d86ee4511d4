/*
 * Wraps a Rhino NativeObject as a variable scope for script evaluation. Scopes are chained through
 * the prototype link, so reads fall back to the parent scope. When Easy has no global yet, the new
 * scope becomes a fresh global object from TheContext. Every other scope is a new object made by
 * the global scope, with its prototype set to the parent Scope's object or to the given
 * Scriptable. Evaluation results are stored under _result_ in the scope, where result,
 * booleanResult and removeResult read and clear them.
 */
package com.norteren.ab.easy;

import android.util.Log;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

/**
 * EasyScript Scope
 */

public class Scope {
    /** Name of the variable that holds the last result. */
    public static final String RESULT = "_result_";

    public TheContext cx() {
        return TheContext.cx();
    }

    public Scope(Easy easy) {
        this.easy = easy;
        // With no global yet, a new global object is built. Otherwise the object comes from the
        // global scope's newObject, which sets the global as its parent scope.
        Scope global = easy.getGlobal();
        if (global == null) {
            Log.i("Scope","Create new global!");
            data = (NativeObject)cx().newGlobal();
        }
        else data = global.newObject();
        init();
    }

    public Scope(Easy easy, Scope parent) {
        this.easy = easy;
        // easy.getGlobal() must be non-null here, so a global scope has to exist before any child
        // scope is made.
        this.data = easy.getGlobal().newObject();
        this.data.setPrototype(parent.data);
        init();
    }

    public Scope(Easy easy, Scriptable parent) {
        this.easy = easy;
        this.data = easy.getGlobal().newObject();
        this.data.setPrototype(parent);
        init();
    }

    /** Every scope has a variable named "_scope_" that refers to it. */
    private void init() {
        put("_scope_", this);
    }

    public Scriptable toScriptable() {
        return data;
    }

    public Object get(String name) {
        // getProperty walks the prototype chain, so names defined in parent scopes are visible. A
        // name found nowhere yields Scriptable.NOT_FOUND rather than null.
        return NativeObject.getProperty(data, name);
    }

    public void put(String name, Object value) {
        NativeObject.putProperty(data, name, value);
    }

    public NativeObject newObject() {
        // Objects made here get this scope as their parent scope, which Rhino uses to find
        // standard constructors and prototypes.
        NativeObject object = (NativeObject) cx().newObject(data);
        object.setParentScope(data);
        return object;
    }

    public NativeArray newArray() {
        return (NativeArray) cx().newArray(data, 0);
    }

    public Object evaluate(String code, String filename) {
        // Line numbers in script errors count from 1, and no security domain is passed.
        Object result = cx().evaluateString(data, code, filename, 1, null);
        // The value is stored in this scope and read back from it, so callers receive what
        // _result_ now holds.
        data.put(RESULT, data, result);
        return data.get(RESULT, data);
    }

    /** Checks if the scope itself has the given property defined. */
    public boolean has(String name) {
        return data.has(name, data);
    }

    public void putResult(Object value) {
        put(RESULT, value);
    }

    public Object result() {
        return get(RESULT);
    }

    public boolean booleanResult() {
        Object res = result();
        // Anything other than a Boolean, including a missing result, counts as false.
        if (res instanceof Boolean) return (Boolean)res;
        else return false;
    }

    public void removeResult() {
        // Only this scope's own _result_ is removed, so a parent scope's value becomes visible
        // again through get.
        data.delete(RESULT);
    }

    /**
     * Copies only the source scope's own properties, not its prototype chain. Names that already
     * exist here are overwritten.
     */
    public void copyFrom(Scope scope) {
        Scriptable source = scope.data;
        Object[] ids = source.getIds();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i].toString();
                Object value = source.get(id, source);
                data.put(id, data, value);
            }
        }
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();
        Scriptable current = data;
        // The walk follows getParentScope, not the prototype chain that variable lookup uses, so
        // variables reached through parent Scopes are not listed.
        while (current != null) {
            sb.append("** Type: "+current.getClass().getName()+
                    ", className="+current.getClassName()+
                    ", standard="+(current == cx().getStandardScope())+
                    ", global="+(current == easy.getGlobal().data)+
                    "\n"
            );
            Object[] ids = current.getIds();
            for (int i = 0; i < ids.length; i++) {
                Object id = ids[i];
                // Only string ids are printed; indexed entries are skipped.
                if (id instanceof String) {
                    String name = (String)id;
                    Object value = current.get(name, current);
                    sb.append(name+": ");
                    if (value instanceof String) sb.append("'"+value+"'");
                    else sb.append(""+value);
                    sb.append("\n");
                }
            }
            sb.append("Parent:\n");
            current = current.getParentScope();
        }
        return sb.toString();
    }

    private final Easy easy;
    /**
     * Holds this scope's own properties; its prototype is the parent scope's object.
     */
    private final NativeObject data;
}
