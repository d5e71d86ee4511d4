/*
 * Holds a stroke's width, color, dash width and dash gap as value sources, with no behavior of its
 * own.
 */
package com.norteren.app.shape_drawable;

import com.norteren.app.AppObject;
import com.norteren.app.ColorAttributeSource;
import com.norteren.app.DimensionSource;

public class Stroke extends AppObject {
    private DimensionSource width;
    private ColorAttributeSource color;
    private DimensionSource dashWidth;
    private DimensionSource dashGap;
}
