/*
 * Choice subtype with no members of its own; Flow's verticalAlign field uses it.
 */
package com.norteren.app.constraint_layout;

import com.norteren.app.Choice;

public class VerticalAlign extends Choice
{
}
