/*
 * Holds top, left, right and bottom padding as dimension sources, with no behavior of its own.
 */
package com.norteren.app.shape_drawable;

import com.norteren.app.AppObject;
import com.norteren.app.DimensionSource;

public class Padding extends AppObject {
    private DimensionSource top;
    private DimensionSource left;
    private DimensionSource right;
    private DimensionSource bottom;
}
