/*
 * Holds a drawer menu's background, item and selected-background colours, plus font and icon
 * sizes.
 */
package com.norteren.app.drawer.menu;

import com.norteren.app.AppObject;
import com.norteren.app.Color;
import com.norteren.app.DoubleValue;

public class Style extends AppObject {
    private Color background, itemColor, selectedBackground;
    private DoubleValue fontSize, iconSize;
}
