/*
 * A Choice subtype for text styles, with behavior inherited from Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class TextStyle extends Choice {
}
