/*
 * Action that builds a new script array from the list, passing each item in order through
 * executeIfAction with the given scope, and stores the array as the scope's result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

import org.mozilla.javascript.Scriptable;

public class ActionList extends List implements Action {

    @Override
    public Object execute(Scope scope) {
        Scriptable array = easy.newArray();
        final int n = length();
        for (int i = 0; i<n; i++) {
            Object value = get(i);
            value = executeIfAction(value, scope);
            array.put(i, array, value);
        }
        scope.putResult(array);
        return scope.result();
    }
}
