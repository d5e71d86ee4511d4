/*
 * A dimension that can be executed, resolved to a resource id and read as a number.
 */
package com.norteren.app;

public interface DimensionSource extends AttributeSource, Action {

    int getIntRef();

    float getValue();
}
