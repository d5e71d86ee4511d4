/*
 * Posts a notification built by the notification action under an integer id, which defaults to 1.
 * On API 26 and later it first picks the channel: the evaluated channel action, or a channel named
 * "default" that it creates with default importance. Earlier versions pass a null channel to
 * build. The scope's result is returned.
 */
package com.norteren.app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Show extends AppObject implements Action {
    private Action notification;
    private Action id, channel;

    @Override
    public Object execute (Scope scope) {
        NotificationManager nm =
                (NotificationManager) easy.context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
        String theChannel = null;
        if(easy.androidSdk >= Build.VERSION_CODES.O) {
            if (channel != null) {
                theChannel = evalToString(channel, null, scope);
                // A channel action that yields null is an error rather than a silent fall back to
                // the default channel.
                if (theChannel == null)
                    throw new CommonNode.AppError("The field evaluates to null", "channel");
            } else {
                theChannel = "default";
                NotificationChannel nc = new NotificationChannel(
                        theChannel,
                        theChannel,
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                nm.createNotificationChannel(nc);
            }
        }
        int id = evalToInteger(this.id, 1, scope);
        Object notif = executeIfAction(notification, scope);
        // Anything other than an app Notification, including null, aborts with the actual type
        // named in the message.
        if(!(notif instanceof com.norteren.app.Notification)) {
            throw new CommonNode.AppError("Expected type 'Notification', got " +
                    (notif == null ? "null" : notif.getClass().getName()));
        }
        com.norteren.app.Notification theNotification = (com.norteren.app.Notification) notif;
        nm.notify(id, theNotification.build(theChannel, scope));
        return scope.result();
    }

}
