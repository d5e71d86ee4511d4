/*
 * Local variable whose execution yields the scope's current result unchanged.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class ScopeVariable extends LocalVariable {
    public Object execute(Scope scope) {
        return scope.result();
    }
}
