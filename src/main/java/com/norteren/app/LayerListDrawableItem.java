package com.norteren.app;

/**
 * A node type for one layer-list item, with no members of its own.
 */
public class LayerListDrawableItem extends AppObject {
}
