/*
 * Empty Choice subclass used as the gradient's angle setting.
 */
package com.norteren.app.shape_drawable;

import com.norteren.app.Choice;

public class GradientAngle extends Choice {
}
