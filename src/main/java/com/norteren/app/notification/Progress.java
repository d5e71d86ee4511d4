/*
 * Base type for objects that apply a progress style to a Notification.Builder within a given
 * scope.
 */
package com.norteren.app.notification;

import android.app.Notification;

import com.norteren.ab.easy.Scope;
import com.norteren.app.AppObject;

abstract public class Progress extends AppObject {
    abstract public void updateBuilder (Notification.Builder builder, Scope s);
}
