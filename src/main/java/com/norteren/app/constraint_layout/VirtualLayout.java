/*
 * Abstract constraint helper base shared by Flow, Grid and CircularFlow.
 */
package com.norteren.app.constraint_layout;

public abstract class VirtualLayout extends ConstraintHelper
{
}
