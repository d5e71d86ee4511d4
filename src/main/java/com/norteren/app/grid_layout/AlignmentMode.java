/*
 * A Choice subclass with no members; all behaviour is inherited.
 */
package com.norteren.app.grid_layout;

import com.norteren.app.Choice;

public class AlignmentMode extends Choice
{
}
