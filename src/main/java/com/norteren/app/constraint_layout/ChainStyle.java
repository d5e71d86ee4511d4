/*
 * Choice subtype with no members of its own; Flow's six style fields use it.
 */
package com.norteren.app.constraint_layout;

import com.norteren.app.Choice;

public class ChainStyle extends Choice
{
}
