/*
 * A Choice subtype with no members of its own, used to type showAsAction.
 */
package com.norteren.app.menu;

import com.norteren.app.Choice;

public class ShowAsAction extends Choice {
}
