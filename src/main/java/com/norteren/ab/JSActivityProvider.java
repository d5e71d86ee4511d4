/*
 * Lets code reach the activity's JSActivity without knowing the activity class.
 */
package com.norteren.ab;

/**
 * An activity that holds a JSActivity; returns null before the activity has made it.
 */
public interface JSActivityProvider {
    public Object getJSActivity();
}
