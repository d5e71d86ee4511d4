/*
 * Defines a named global function from a body sequence: setup builds a Rhino Function object and
 * stores it in the global scope under the configured name, so scripts can call it. Each call makes
 * a Scope over the caller's scope holding "arguments" and "thisObj", pushes a call entry on the
 * Easy stack, and runs the body. It returns the scope result, or the value carried by a
 * ReturnException. The object exposes only a read-only "name" property; writes and deletes are
 * ignored.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.ReturnException;
import com.norteren.ab.easy.Scope;
import com.norteren.app.activity.ActivityFeature;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Global function definition
 */
public class Function extends AppObject implements ActivityFeature {
    private StringValue name;
    private Sequence body;

    private TheFunction theFunction;

    public boolean alwaysSetup() {
        return true;
    }

    public void setup(Easy easy) {
        super.setup(easy);
        theFunction = new TheFunction();
        easy.getGlobalScope().put(name.getString(), theFunction);
    }

    private class TheFunction implements org.mozilla.javascript.Function {
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Scope theScope = new Scope(easy, scope);
            if (debug()) debug(name + " started");
            theScope.put("arguments", args);
            theScope.put("thisObj", thisObj);
            CallEntry callEntry = new CallEntry(thisObj, args);

            // Pushing before execution and popping in finally keeps the stack balanced even when
            // the body throws.
            easy.getStack().push(null, theScope, callEntry);
            try {
                easy.execute(body, theScope);
                return theScope.result();
            } catch (ReturnException ex) {
                theScope.putResult(ex.getValue());
                if (debug()) debug(name + " returns result: " + theScope.result());
                return theScope.result();
            } finally {
                if (debug()) debug(name + " ended");
                easy.getStack().pop();
            }
        }

        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            return null;
        }

        public String getClassName() {
            return "Function";
        }

        /**
         * Only "name" answers here; any other name reports NOT_FOUND, so Rhino keeps looking along
         * the prototype from getPrototype, where call and apply can be found.
         */
        public Object get(String name, Scriptable start) {
            if ("name".equals(name)) {
                return Function.this.name.getString();
            }
            return Scriptable.NOT_FOUND;
        }

        public Object get(int index, Scriptable start) {
            return Scriptable.NOT_FOUND;
        }

        public boolean has(String name, Scriptable start) {
            if ("name".equals(name)) {
                return true;
            }
            return false;
        }

        public boolean has(int index, Scriptable start) {
            return false;
        }

        public void put(String name, Scriptable start, Object value) {
            // ignored
        }

        public void put(int index, Scriptable start, Object value) {
            // ignored
        }

        public void delete(String name) {
            // ignored
        }

        public void delete(int index) {
            // ignored
        }

        public Scriptable getPrototype() {
            Scriptable global = easy.getGlobalScope().toScriptable();
            return (Scriptable)global.get("Function", global);
        }

        public void setPrototype(Scriptable prototype) {
            // ignored
        }

        public Scriptable getParentScope() {
            return easy.getGlobalScope().toScriptable();
        }

        public void setParentScope(Scriptable parent) {
            // ignored
        }

        /**
         * An empty id list means a for-in over the function lists nothing, not even "name".
         */
        public Object[] getIds() {
            return new Object[0];
        }

        public Object getDefaultValue(Class<?> hint) {
            return null;
        }

        /**
         * instanceof against this function is true for any TheFunction, including those of other
         * definitions.
         */
        public boolean hasInstance(Scriptable instance) {
            return instance instanceof TheFunction;
        }
    }

    /**
     * Keeps the receiver and the argument array by reference, not as copies.
     */
    private class CallEntry {
        final Scriptable thisObj;
        final Object[] args;

        CallEntry(Scriptable thisObj, Object[] args) {
            this.thisObj = thisObj;
            this.args = args;
        }

        public String toString() {
            return name.getString() + "()";
        }
    }
}
