/*
 * A control-flow exception carrying a value; it records no stack trace and allows no suppression,
 * keeping each throw cheap.
 */
package com.norteren.ab.easy;

/** Thrown by a Return node to leave the enclosing Function, carrying the returned value. */
public class ReturnException extends RuntimeException {
    private final Object value;

    public ReturnException(Object value) {
        super(null, null, false, false);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
