/*
 * A view group type for drawer layouts that adds nothing to ViewGroup.
 */
package com.norteren.app;

public class DrawerLayout extends ViewGroup {

}
