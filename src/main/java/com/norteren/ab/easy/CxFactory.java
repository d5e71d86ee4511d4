/*
 * Makes this Rhino context factory create each context as a TheContext bound to the factory.
 */
package com.norteren.ab.easy;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

public class CxFactory extends ContextFactory {
    @Override
    protected Context makeContext() {
        return new TheContext(this); }}
