/*
 * A constant number: execution puts the stored double into the scope result. It has no attribute
 * text, so getAttributeValue returns null.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class DoubleValue extends PrimitiveValue implements AttributeSource {

    private double value_;

    @Override
    public Object execute(Scope scope) {
        scope.putResult(value_);
        return scope.result();
    }

    @Override
    public String getAttributeValue() {
        return null;
    }

    public double getDouble(){return value_;}
}
