package com.norteren.app;

/**
 * A ShapeDrawable in the shape of a RectShape.
 */
public class RectangleShapeDrawable
        extends ShapeDrawable {
}
