/*
 * A Choice subtype for auto-size types; it adds nothing to Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class AutoSizeType extends Choice {
}
