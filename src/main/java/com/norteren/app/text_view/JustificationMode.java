/*
 * A Choice subtype for justification modes, with behavior inherited from Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class JustificationMode extends Choice {
}
