/*
 * Choice type for the display cutout layout mode, with no members.
 */
package com.norteren.app.activity;

import com.norteren.app.Choice;

public class LayoutInDisplayCutoutMode extends Choice {}
