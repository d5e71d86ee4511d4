/*
 * Choice subtype with no members of its own, and nothing shown here uses it.
 */
package com.norteren.app.constraint_layout;

import com.norteren.app.Choice;

public class DefaultStyle extends Choice
{
}
