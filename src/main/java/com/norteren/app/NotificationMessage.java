package com.norteren.app;

/**
 * A Scripting Object for a NotificationCompat.MessagingStyle message.
 */
public class NotificationMessage extends AppObject {

    /** The text of the message. */
    public Object text; //String
    /** The sender of the message. */
    public Object sender; //String
    /** The time of the message. */
    public Object time; // long
}
