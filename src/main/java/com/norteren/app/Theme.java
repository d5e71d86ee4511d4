/*
 * Style that can also serve wherever a ThemeSource is expected, adding nothing.
 */
package com.norteren.app;

public class Theme extends Style implements ThemeSource {}
