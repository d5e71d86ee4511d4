/*
 * A resource node that holds one Menu and reports alwaysSetup as true.
 */
package com.norteren.app;

public class MenuResource extends Resource {
	
	private Menu menu;

	public boolean alwaysSetup() {return true;}

	public Menu getMenu() {return menu;}
	
}
