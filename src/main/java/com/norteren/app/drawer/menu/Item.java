/*
 * Holds one drawer menu entry's icon URL, title and a notSelectable flag; it has no behaviour.
 */
package com.norteren.app.drawer.menu;

import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;
import com.norteren.app.StringValue;
import com.norteren.app.URL;

public class Item extends AppObject {
    private URL icon;
    private StringValue title;
    private BooleanValue notSelectable;
}
