/*
 * A group entry that never matches: getItemForId always returns null.
 */
package com.norteren.app.menu;

public class Group  extends Element {
    @Override
    public Item getItemForId(int id) {
        return null;
    }
}
