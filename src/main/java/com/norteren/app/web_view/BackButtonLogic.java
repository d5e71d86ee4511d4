/*
 * Declares a Choice subtype for back button logic, with no members of its own.
 */
package com.norteren.app.web_view;

import com.norteren.app.Choice;

public class BackButtonLogic extends Choice
{
}
