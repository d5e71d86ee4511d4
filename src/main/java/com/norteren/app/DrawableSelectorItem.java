/*
 * One selector entry: a drawable-or-color source plus optional boolean flags, one for each view
 * state it names.
 */
package com.norteren.app;

public class DrawableSelectorItem extends AppObject {
    private DrawableOrColorAttributeSource drawable;

    private BooleanValue state_pressed,state_enabled,
    state_activated,state_focused,state_selected,state_hovered,
    state_checkable,state_checked,state_window_focused;
}
