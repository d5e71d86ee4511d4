/*
 * A Choice subtype for capitalize settings; it adds nothing to Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class Capitalize extends Choice {
}
