/*
 * A view group node with no members of its own.
 */
package com.norteren.app;

public class LinearLayout extends ViewGroup {
}
