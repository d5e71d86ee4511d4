package com.norteren.app.view;

import com.norteren.app.Choice;

/**
 * Choice type for layout direction.
 */
public class LayoutDirection extends Choice {}
