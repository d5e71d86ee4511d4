/*
 * Choice subtype with no members of its own; Flow's horizontalAlign field uses it.
 */
package com.norteren.app.constraint_layout;

import com.norteren.app.Choice;

public class HorizontalAlign extends Choice
{
}
