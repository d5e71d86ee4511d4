/*
 * A Choice subtype for ellipsize settings, with behavior inherited from Choice.
 */
package com.norteren.app.text_view;

import com.norteren.app.Choice;

public class Ellipsize extends Choice {
}
