/*
 * Holds the device-configuration qualifiers that a Resource can carry as its configuration. The
 * shown code only declares the enumerated qualifiers, the integer dimensions and the version; it
 * does not read them.
 */
package com.norteren.app;

import com.norteren.app.app.resource_configuration.Language;
import com.norteren.app.app.resource_configuration.LayoutDirection;
import com.norteren.app.app.resource_configuration.NightMode;
import com.norteren.app.app.resource_configuration.ScreenOrientation;
import com.norteren.app.app.resource_configuration.ScreenPixelDensity;
import com.norteren.app.app.resource_configuration.ScreenSize;

/**
 * A scripting object for device configuration capabilities.
 */
public class ResourceConfiguration
        extends AppObject {

    private LayoutDirection layoutDirection;
    private NightMode nightMode;
    private ScreenPixelDensity screenPixelDensity;
    private ScreenSize screenSize;
    private ScreenOrientation screenOrientation;
    private Language language;
    /**
     * These integer-valued qualifiers have no default set in the shown code.
     */
    private IntegerValue availableWidth;
    private IntegerValue availableHeight;
    private IntegerValue smallestWidth;
    private IntegerValue version;

}
