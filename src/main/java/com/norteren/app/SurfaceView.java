/*
 * SurfaceView element type inheriting all behaviour from View, with no members.
 */
package com.norteren.app;

public class SurfaceView extends View {
}
