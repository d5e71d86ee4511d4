/*
 * TabLayout element type inheriting all behaviour from HorizontalScrollView unchanged.
 */
package com.norteren.app;

public class TabLayout extends HorizontalScrollView {}
