package com.norteren.app;

import androidx.core.app.NotificationCompat;

import com.norteren.ab.easy.Scope;

/**
 * A base class for a scripting value that computes a
 * NotificationCompat.Style.
 */
public abstract class NotificationStyle extends AppObject {

    /**
     * Return the Notification Style
     */
    abstract public NotificationCompat.Style getStyle(Scope scope);
}
