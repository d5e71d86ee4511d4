/*
 * LinearLayout node whose layout tag is ActionMenuView, otherwise unchanged.
 */
package com.norteren.app;

public class ActionMenuView extends LinearLayout {

    @Override
    public String getLayoutTag() {
        return "ActionMenuView";
    }
}
