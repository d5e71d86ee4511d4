/*
 * A resource node that holds one View and reports alwaysSetup as true.
 */
package com.norteren.app;

public class LayoutResource extends Resource {
	private View view;
	
	public boolean alwaysSetup() {return true;}

	public View getView() {
		return view;
	}
}
