/*
 * Declares a Choice subtype for layout mode; all behaviour comes from Choice.
 */
package com.norteren.app.view_group;

import com.norteren.app.Choice;

public class LayoutMode extends Choice
{
}
