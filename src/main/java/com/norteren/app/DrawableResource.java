/*
 * A resource entry holding one Drawable.
 */
package com.norteren.app;

public class DrawableResource extends Resource {
    private Drawable drawable;
}
