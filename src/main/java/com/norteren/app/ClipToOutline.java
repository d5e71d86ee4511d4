/*
 * Frame layout element that adds nothing to FrameLayout.
 */
package com.norteren.app;

public class ClipToOutline extends FrameLayout {
}
