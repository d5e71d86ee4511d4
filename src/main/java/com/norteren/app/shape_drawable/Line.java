/*
 * Empty ShapeDrawable subclass that adds no members of its own.
 */
package com.norteren.app.shape_drawable;

import com.norteren.app.ShapeDrawable;

public class Line extends ShapeDrawable {
}
