/*
 * A Theme subtype with no members of its own; it inherits everything.
 */
package com.norteren.app.theme;

import com.norteren.app.Theme;

public class AppTheme extends Theme {}
