/*
 * TabWidget element type inheriting all behaviour from LinearLayout unchanged.
 */
package com.norteren.app;

public class TabWidget extends LinearLayout {}
