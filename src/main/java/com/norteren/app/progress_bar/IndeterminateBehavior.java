/*
 * Declares a Choice subclass that adds no members of its own.
 */
package com.norteren.app.progress_bar;

import com.norteren.app.Choice;

public class IndeterminateBehavior extends Choice {
}
