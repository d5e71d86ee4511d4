/*
 * Choice node for label visibility mode, with no members of its own.
 */
package com.norteren.app.material.navigation_bar_view;

import com.norteren.app.Choice;

public class LabelVisibilityMode extends Choice {

}
