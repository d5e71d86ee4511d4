/*
 * Holds one optional boolean value per configuration kind, such as density, locale, orientation,
 * screen size and uiMode, and offers itself as an attribute source.
 */
package com.norteren.app.activity;

import com.norteren.app.AppObject;
import com.norteren.app.AttributeSource;
import com.norteren.app.BooleanValue;

public class ConfigChanges extends AppObject implements AttributeSource {
    private BooleanValue density;
    private BooleanValue fontScale;
    private BooleanValue keyboard;
    private BooleanValue keyboardHidden;
    private BooleanValue layoutDirection;
    private BooleanValue locale;
    private BooleanValue mcc;
    private BooleanValue mnc;
    private BooleanValue navigation;
    private BooleanValue orientation;
    private BooleanValue screenLayout;
    private BooleanValue screenSize;
    private BooleanValue smallestScreenSize;
    private BooleanValue touchScreen;
    private BooleanValue uiMode;

    /**
     * No single attribute string can be produced here: every call throws an Error, which a catch
     * of Exception does not intercept.
     */
    @Override
    public String getAttributeValue() {
        throw new Error("Not supported");
    }
}
