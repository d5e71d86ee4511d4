/*
 * Declares a Choice subclass with no members beyond those it inherits.
 */
package com.norteren.app.progress_bar;

import com.norteren.app.Choice;

public class Type extends Choice {
}
