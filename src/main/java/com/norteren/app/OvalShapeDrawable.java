package com.norteren.app;

/**
 * A ShapeDrawable in the shape of an OvalShape.
 */
public class OvalShapeDrawable
        extends ShapeDrawable {
}
