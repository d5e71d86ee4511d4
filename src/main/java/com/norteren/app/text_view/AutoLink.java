/*
 * A Choice subtype for auto-link settings, with behavior inherited from Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class AutoLink extends Choice {
}
