package com.norteren.app.shape_drawable;

import com.norteren.app.DimensionSource;
import com.norteren.app.DoubleValue;
import com.norteren.app.ShapeDrawable;

/**
 * ShapeDrawable subclass that adds inner radius and thickness settings, each given both as a ratio
 * and as a dimension.
 */
public class Ring extends ShapeDrawable {
    private DoubleValue innerRadiusRatio;
    private DimensionSource innerRadius;
    private DoubleValue thicknessRatio;
    private DimensionSource thickness;
}
