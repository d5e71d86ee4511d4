package com.norteren.app;

import android.app.PendingIntent;

import com.norteren.ab.easy.Scope;

/**
 * An action button added to a Notification.
 */
public class NotificationAction extends AppObject {

    /**
     * Request code shared by every action PendingIntent.
     */
    public static final int RC = 3121;

    /** The visual icon for the action. */
    public Object icon;
    /** The text label for the action. */
    public Object title;
    /** The action to run on the user's touch. This can be a native Android
     *  PendingIntent, a native Android Intent or an Intent. */
    public Object intent;

    public void addTo(android.app.Notification.Builder builder, Scope scope) {
        // Resolves the icon, label and tap target into one button on the builder.
        String theIcon = evalToResourceReference(icon, null, scope);
        int intIcon = easy.getIntRef(theIcon, "drawable");
        String theTitle = evalToString(title, "", scope);
        Object theIntent = executeIfAction(intent, scope);
        PendingIntent pending = null;
        android.content.Intent realIntent = null;
        if (theIntent instanceof Intent)
            realIntent = ((Intent)theIntent).getIntent(scope);
        else if (theIntent instanceof android.content.Intent)
            realIntent = (android.content.Intent)theIntent;
        else if (theIntent instanceof PendingIntent)
            pending = (PendingIntent)theIntent;
        else
            throw new AppError("Wrong value type for intent: " + theIntent);
        if (pending == null) {
            // Created immutable with no update flag, so actions whose intents are equal share one
            // PendingIntent.
            pending = PendingIntent.getActivity(easy.context,
                    RC, realIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        builder.addAction(intIcon, theTitle, pending);
    }
}
