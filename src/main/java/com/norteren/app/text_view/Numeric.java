/*
 * A Choice subtype for numeric settings; it adds nothing to Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class Numeric extends Choice {
}
