/*
 * Holds one item's settings: an id reference, a drawable or color attribute source, and bottom,
 * left, right and top dimension sources, with no methods.
 */
package com.norteren.app.layer_list_drawable;

import com.norteren.app.AppObject;
import com.norteren.app.DimensionSource;
import com.norteren.app.DrawableOrColorAttributeSource;
import com.norteren.app.IdReference;

public class Item extends AppObject {

	private DimensionSource bottom;
	private DrawableOrColorAttributeSource drawable;
	private IdReference id;
	private DimensionSource left;
	private DimensionSource right;
	private DimensionSource top;

}
