/*
 * Declares a FrameLayout subtype with no members of its own.
 */
package com.norteren.app;

public class HorizontalScrollView extends FrameLayout {
}
