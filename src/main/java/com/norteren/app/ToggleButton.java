/*
 * ToggleButton element type inheriting all behaviour from CompoundButton unchanged.
 */
package com.norteren.app;

public class ToggleButton extends CompoundButton {}
