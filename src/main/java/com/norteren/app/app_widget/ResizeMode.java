/*
 * A Choice subclass that adds nothing, so all behavior comes from Choice.
 */
package com.norteren.app.app_widget;

import com.norteren.app.Choice;

public class ResizeMode extends Choice {
}
