/*
 * A Choice subtype for typefaces; it adds nothing to Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class Typeface extends Choice {
}
