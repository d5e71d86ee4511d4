/*
 * Base for activity event handlers: the shared app event handler, marked as an activity feature.
 */
package com.norteren.app.activity;

public abstract class EventHandler extends com.norteren.app.EventHandler
        implements ActivityFeature {}
