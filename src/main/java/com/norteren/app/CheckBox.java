/*
 * Check box element that adds nothing to CompoundButton.
 */
package com.norteren.app;

public class CheckBox extends CompoundButton {}
