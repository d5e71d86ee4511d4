/*
 * Callback that receives the object whose change is being reported.
 */
package com.norteren.ab.easy;

public interface Observer {
    void objectChanged(Object object);
}
