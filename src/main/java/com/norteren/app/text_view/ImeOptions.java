/*
 * A Choice subtype for IME options, with behavior inherited from Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class ImeOptions extends Choice {
}
