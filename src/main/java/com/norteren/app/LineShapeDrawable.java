/*
 * A shape drawable node with no members of its own.
 */
package com.norteren.app;

public class LineShapeDrawable extends ShapeDrawable {
}
