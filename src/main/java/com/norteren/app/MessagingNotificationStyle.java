/*
 * Builds an AndroidX messaging-style notification style from scripted values. The user name,
 * conversation title and messages are evaluated in the given scope each time getStyle runs.
 */
package com.norteren.app;

import androidx.core.app.NotificationCompat;

import com.norteren.ab.easy.Scope;

import org.mozilla.javascript.NativeArray;

public class MessagingNotificationStyle extends NotificationStyle {
    public Object userName;
    public Object title;
    public Object messages;

    @Override
    public NotificationCompat.Style getStyle(Scope scope) {
        // The user name falls back to null when it evaluates to nothing, and it is passed straight
        // to the MessagingStyle constructor.
        String theUser = evalToString(userName, null, scope);
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(theUser);
        String theTitle = evalToString(title, null, scope);
        // The conversation title is set only when it evaluates to a non-null string.
        if (theTitle != null)
            style.setConversationTitle(theTitle);
        // The messages value may be an action, so it is executed first. A single
        // NotificationMessage adds one message, using "" for missing text or sender and 0 for a
        // missing time.
        Object theMessages = executeIfAction(messages, scope);
        if (theMessages instanceof NotificationMessage) {
            NotificationMessage message = (NotificationMessage) theMessages;
            String theText = evalToString(message.text, "", scope);
            String theSender = evalToString(message.sender, "", scope);
            long theTime = evalToLong(message.time, 0L, scope);
            style.addMessage(theText, theTime, theSender);
        } else if (theMessages instanceof NativeArray) {
            NativeArray array = (NativeArray) theMessages;
        }

        return style;
    }
}
