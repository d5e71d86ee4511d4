/*
 * TableRow element type inheriting all behaviour from LinearLayout unchanged.
 */
package com.norteren.app;

public class TableRow extends LinearLayout {}
