/*
 * VirtualLayout subtype that declares no fields or methods of its own.
 */
package com.norteren.app.constraint_layout;

public class CircularFlow extends VirtualLayout
{
}
