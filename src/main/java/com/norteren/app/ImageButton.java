/*
 * Declares an ImageView subtype with no members of its own.
 */
package com.norteren.app;

public class ImageButton extends ImageView {
}
