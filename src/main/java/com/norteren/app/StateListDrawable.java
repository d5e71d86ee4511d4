/*
 * XML drawable holding state-list items and flags for constant size, dithering and variable
 * padding.
 */
package com.norteren.app;

public class StateListDrawable extends XmlDrawable {
    private BooleanValue constantSize;
    private BooleanValue dither;
    private DrawableSelectorList items;
    private BooleanValue variablePadding;
}
