/*
 * Adds nothing to Choice, so it behaves exactly like its parent.
 */
package com.norteren.app.image_view;

import com.norteren.app.Choice;

public class ScaleType extends Choice
{
}
