package com.norteren.app;

/**
 * Layout element that holds a className string value.
 */
public class LayoutFragment extends LayoutElement {
	private StringValue className;
}
