/*
 * Marker narrowing StyleSource for values that supply a theme.
 */
package com.norteren.app;

public interface ThemeSource extends StyleSource {}
