/*
 * Constraint helper that holds only a BarrierDirection choice and has no methods.
 */
package com.norteren.app.constraint_layout;

public class Barrier extends ConstraintHelper
{
    private BarrierDirection direction;
}
