package com.norteren.app.material;

/**
 * Navigation bar node subclass that inherits all behavior unchanged.
 */
public class NavigationRailView extends NavigationBarView {

}
