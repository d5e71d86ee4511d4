/*
 * Lets a listener add items to the options Menu of the given activity.
 */
package com.norteren.ab;

import android.app.Activity;
import android.view.Menu;

/**
 * SimpleActivity asks this first when it creates its options menu; true means the menu is made.
 */
public interface OnCreateOptionsMenuListener {
    public boolean onCreateOptionsMenu(Activity activity, Menu menu);
}
