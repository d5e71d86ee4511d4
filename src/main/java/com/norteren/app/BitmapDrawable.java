/*
 * XML drawable that only holds bitmap rendering settings and a source drawable, with no behavior
 * here.
 */
package com.norteren.app;

import com.norteren.app.bitmap.TileMode;

public class BitmapDrawable extends XmlDrawable {
		private TileMode tileMode;

		private BooleanValue dither;
		private DrawableAttributeSource drawable;
		private BooleanValue antialias;
		private BooleanValue filter;

		private Gravity gravity;
	}
