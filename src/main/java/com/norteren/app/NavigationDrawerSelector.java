package com.norteren.app;

/**
 * A ViewSelector for a NavigationDrawerLayout which is connected to
 * AndroidX Navigation.
 */
public class NavigationDrawerSelector extends ViewSelector {
}
