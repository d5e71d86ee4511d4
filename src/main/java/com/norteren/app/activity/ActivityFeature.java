/*
 * Marker interface with no methods, implemented by the activity event handler base.
 */
package com.norteren.app.activity;

public interface ActivityFeature {
}
