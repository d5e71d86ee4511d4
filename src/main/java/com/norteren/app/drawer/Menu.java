/*
 * Declares a linear-layout menu that holds an item list, a style and two boolean settings, with no
 * behaviour of its own.
 */
package com.norteren.app.drawer;

import com.norteren.app.BooleanValue;
import com.norteren.app.LinearLayout;
import com.norteren.app.List;
import com.norteren.app.drawer.menu.Style;

public class Menu extends LinearLayout implements MenuSource {
    private List items;
    private Style style;
    private BooleanValue persistSelection, setActivityTitle;
}
