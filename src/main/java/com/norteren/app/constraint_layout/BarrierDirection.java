/*
 * Choice subtype with no members of its own; Barrier's direction field uses it.
 */
package com.norteren.app.constraint_layout;

import com.norteren.app.Choice;

public class BarrierDirection extends Choice
{
}
