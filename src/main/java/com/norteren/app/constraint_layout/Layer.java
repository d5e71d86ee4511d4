/*
 * Constraint helper that declares no fields or methods of its own.
 */
package com.norteren.app.constraint_layout;

public class Layer extends ConstraintHelper
{
}
