/*
 * A Choice subtype for break strategies, with behavior inherited from Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class BreakStrategy extends Choice {
}
