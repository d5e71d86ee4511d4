/*
 * A Choice subclass that adds no members.
 */
package com.norteren.app.view;

import com.norteren.app.Choice;

public class ScrollBars extends Choice {}
