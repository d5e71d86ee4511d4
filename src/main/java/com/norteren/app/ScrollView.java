/*
 * ScrollView element type inheriting all behaviour from FrameLayout unchanged.
 */
package com.norteren.app;

public class ScrollView extends FrameLayout {}
