/*
 * Evaluates a node in a given scope and returns the result value.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public interface Action {
    Object execute(Scope scope);
}
