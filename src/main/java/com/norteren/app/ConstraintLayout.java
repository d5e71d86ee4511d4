/*
 * Declares a ViewGroup node type that adds no members.
 */
package com.norteren.app;

public class ConstraintLayout extends ViewGroup {
}
