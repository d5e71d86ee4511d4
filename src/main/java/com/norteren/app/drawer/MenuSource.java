/*
 * Marker type shared by Menu and NativeMenu; it extends LayoutSource and adds no members.
 */
package com.norteren.app.drawer;

import com.norteren.app.LayoutSource;

public interface MenuSource extends LayoutSource {
}
