/*
 * Declares a Choice subtype for visibility; all behaviour comes from Choice.
 */
package com.norteren.app.view;

import com.norteren.app.Choice;

public class Visibility extends Choice
{
}
