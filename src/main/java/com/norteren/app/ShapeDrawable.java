/*
 * Abstract XML drawable holding shape settings for subclasses: padding, gradient, fill colour,
 * stroke, width and height; it defines no methods.
 */
package com.norteren.app;

import com.norteren.app.shape_drawable.Gradient;
import com.norteren.app.shape_drawable.Padding;
import com.norteren.app.shape_drawable.Stroke;

public abstract class ShapeDrawable extends XmlDrawable {
    private Padding padding;
    private Gradient gradient;
    private ColorAttributeSource color;
    private Stroke stroke;
    private DimensionSource width;
    private DimensionSource height;
}
