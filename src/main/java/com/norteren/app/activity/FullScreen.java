/*
 * Holds an optional HideNavigation setting and adds no behavior of its own.
 */
package com.norteren.app.activity;

import com.norteren.app.AppObject;

public class FullScreen extends AppObject {

    private HideNavigation hideNavigation;

}
