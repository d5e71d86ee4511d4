/*
 * Holds an overall corner radius and four per-corner radii as dimension sources, with no behavior
 * of its own.
 */
package com.norteren.app.shape_drawable;

import com.norteren.app.AppObject;
import com.norteren.app.DimensionSource;

public class Corners extends AppObject {
    private DimensionSource radius;
    private DimensionSource topLeftRadius;
    private DimensionSource topRightRadius;
    private DimensionSource bottomLeftRadius;
    private DimensionSource bottomRightRadius;
}
