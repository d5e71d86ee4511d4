/*
 * Callback contract for building, preparing and handling item selections in an Android options
 * menu.
 */
package com.norteren.ab.easy;

import android.view.Menu;
import android.view.MenuItem;

public interface MenuEventListener {
    void onCreate(Menu menu);
    void onPrepare(Menu menu);
    boolean onItemSelected(MenuItem item);

}
