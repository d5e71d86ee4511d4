package com.norteren.app;

import com.norteren.ab.easy.Scope;

/**
 * An action which returns null.
 */
public class Null extends AppObject implements Action {

    /**
     * Stores null as the result and returns it.
     */
    @Override
    public Object execute(Scope scope) {
        scope.putResult(null);
        return null;
    }
}
