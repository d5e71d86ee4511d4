/*
 * A dimension given by a resource reference and read as pixels through Resources.getDimension.
 */
package com.norteren.app;

public class DimensionReference extends ResourceReference implements DimensionSource {
    @Override
    public float getValue() {
        return easy.resources.getDimension(getIntRef());
    }
}
