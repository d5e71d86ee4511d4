/*
 * A Choice subtype for input types; it adds nothing to Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class InputType extends Choice {
}
