/*
 * Navigation bar node that adds an optional boolean field named top.
 */
package com.norteren.app.material;

import com.norteren.app.BooleanValue;

public class BottomNavigationView extends NavigationBarView {

    private BooleanValue top;

}
