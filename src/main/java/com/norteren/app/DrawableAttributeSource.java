/*
 * An attribute source for drawables that can also give a resource id.
 */
package com.norteren.app;

public interface DrawableAttributeSource extends DrawableOrColorAttributeSource {

    int getIntRef();
}
