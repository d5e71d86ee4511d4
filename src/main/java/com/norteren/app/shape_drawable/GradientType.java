/*
 * Empty Choice subclass used as the gradient's type setting.
 */
package com.norteren.app.shape_drawable;

import com.norteren.app.Choice;

public class GradientType extends Choice {
}
