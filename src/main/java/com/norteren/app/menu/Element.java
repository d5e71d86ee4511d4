/*
 * Abstract base for menu entries, each able to resolve a numeric id to an Item.
 */
package com.norteren.app.menu;

import com.norteren.app.AppObject;

public abstract class Element extends AppObject {
    public abstract Item getItemForId(int id);
}
