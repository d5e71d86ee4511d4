/*
 * Holds a fixed int that execute puts into the scope result and getAttributeValue renders as
 * decimal text, so 42 becomes "42".
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class IntegerValue extends PrimitiveValue implements IntegerAttributeSource {
    private int value_;

    public Object execute(Scope scope) {
        scope.putResult(value_);
        return scope.result();
    }

    public int getInt() {
        return value_;
    }
    
    public String getAttributeValue() {
        return "" + value_;
    }
}
