/*
 * Rhino context that runs scripts in interpreted mode and hands Java primitives to scripts
 * unwrapped. init builds the standard objects once and must run before newGlobal, because each new
 * global takes them as its prototype and stores itself under _global_. cx returns the thread's
 * current context and enters a new one when there is none.
 */
package com.norteren.ab.easy;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

public class TheContext extends Context {

    private final ExecutionStack stack = new ExecutionStack();
    private Scriptable standard;

    TheContext(ContextFactory factory) {
        super(factory);
        setApplicationClassLoader(getClass().getClassLoader());
        setOptimizationLevel(-1);
        getWrapFactory().setJavaPrimitiveWrap(false);
    }

    public void init() {
        if (standard==null)
            standard = initStandardObjects();
    }

    public ExecutionStack getStack() {
        return stack;
    }

    public Scriptable getStandardScope() {
        return standard;
    }

    public Scriptable newGlobal() {
        Scriptable global = newObject(standard);
        global.put("_global_", global, global);
        return global;
    }

    public static TheContext cx() {
        TheContext cx = (TheContext) getCurrentContext();
        if (cx==null) cx = (TheContext) enter();
        return cx;
    }
}
