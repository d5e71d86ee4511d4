/*
 * A Choice subtype for tab modes; all behavior comes from Choice.
 */
package com.norteren.app.tab_layout;

import com.norteren.app.Choice;

public class TabMode extends Choice {
}
