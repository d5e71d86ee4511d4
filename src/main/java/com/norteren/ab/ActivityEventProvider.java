/*
 * Declares how listeners join and leave an activity's event callbacks; they are plain Objects, so
 * one object may implement several listener interfaces at once.
 */
package com.norteren.ab;

/**
 * An activity that takes listener objects and calls each by the listener interfaces it
 * implements (ActivityEventListener, OnPermissionsResultListener, the On... listeners).
 */
public interface ActivityEventProvider {
    public void addActivityEventListener(Object listener);

    public void removeActivityEventListener(Object listener);
}
