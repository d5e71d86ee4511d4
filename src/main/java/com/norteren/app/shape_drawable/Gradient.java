/*
 * Holds the gradient settings of a shape drawable as value sources: start, center and end colors,
 * center position, type, radius and angle, with no behavior of its own.
 */
package com.norteren.app.shape_drawable;

import com.norteren.app.AppObject;
import com.norteren.app.ColorAttributeSource;
import com.norteren.app.DoubleValue;

public class Gradient extends AppObject {
    private ColorAttributeSource startColor;
    private ColorAttributeSource endColor;
    private ColorAttributeSource centerColor;
    private DoubleValue centerX;
    private DoubleValue centerY;
    private GradientType type;
    private DoubleValue gradientRadius;
    private GradientAngle angle;
}
