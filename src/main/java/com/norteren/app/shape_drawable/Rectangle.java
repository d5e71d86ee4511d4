/*
 * ShapeDrawable subclass whose only addition is a corners setting.
 */
package com.norteren.app.shape_drawable;

import com.norteren.app.ShapeDrawable;

public class Rectangle extends ShapeDrawable {
    private Corners corners;
}
