/*
 * Declares a ViewGroup subtype with no members of its own.
 */
package com.norteren.app;

public class FrameLayout extends ViewGroup {
}
