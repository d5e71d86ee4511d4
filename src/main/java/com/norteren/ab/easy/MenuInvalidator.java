/*
 * Single callback that receives a Menu so the implementer can refresh it.
 */
package com.norteren.ab.easy;

import android.view.Menu;

public interface MenuInvalidator {
    void invalidate(Menu menu);
}
