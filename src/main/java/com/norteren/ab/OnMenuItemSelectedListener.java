/*
 * Lets a listener act on the options MenuItem chosen in the given activity.
 */
package com.norteren.ab;

import android.app.Activity;
import android.view.MenuItem;

/**
 * SimpleActivity asks this first when an options item is selected; true means it was handled.
 */
public interface OnMenuItemSelectedListener {
    public boolean onMenuItemSelected(Activity activity, MenuItem item);
}
