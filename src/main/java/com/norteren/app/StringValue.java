/*
 * Wraps one string that execute stores as the scope result and that getString, getAttributeValue
 * and toString each return as is; create is the factory that sets it.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class StringValue extends PrimitiveValue 
implements StringAttributeSource {

    public Object execute(Scope scope) {
        scope.putResult(value_);
        return scope.result();
    }
    
    public String getString() {
        return value_;
    }
    
    public String getAttributeValue() {
        return value_;
    }
    
    public String toString() {
        return value_;
    }
    
    /**
     * Expects a non-null value; with null, the length call throws NullPointerException.
     */
    public boolean isEmpty() {
        return value_.length() == 0;
    }
    
    public static StringValue create(String value) {
        StringValue sv = new StringValue();
        sv.value_ = value;
        return sv;
    }
    
    private String value_;
}
