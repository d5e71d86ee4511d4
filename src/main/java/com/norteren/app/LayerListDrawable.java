/*
 * A drawable node that keeps its layer items as a List of child nodes.
 */
package com.norteren.app;

public class LayerListDrawable extends XmlDrawable {
	private List items;
}
