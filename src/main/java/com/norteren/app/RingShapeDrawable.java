/*
 * Subclass of ShapeDrawable that adds no fields or behaviour of its own.
 */
package com.norteren.app;

public class RingShapeDrawable extends ShapeDrawable {
}
