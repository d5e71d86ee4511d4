/*
 * SwipeRefreshLayout element type inheriting all behaviour from ViewGroup unchanged.
 */
package com.norteren.app;

public class SwipeRefreshLayout extends ViewGroup {}
