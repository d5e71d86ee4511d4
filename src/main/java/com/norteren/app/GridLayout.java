/*
 * Declares a ViewGroup subtype with no members of its own.
 */
package com.norteren.app;

public class GridLayout extends ViewGroup{
}
