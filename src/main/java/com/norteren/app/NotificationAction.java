package com.norteren.app;

import android.app.PendingIntent;

import com.norteren.ab.easy.Scope;

/**
 * An action button added to a Notification.
 */
public class NotificationAction extends AppObject {

    /**
     * Request code of the first action PendingIntent; each later one takes the next code.
     */
    public static final int RC = 3121;
    private static int next;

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
            // Created immutable with a request code of its own, so actions whose intents differ
            // only in their extras keep their own PendingIntent.
            pending = PendingIntent.getActivity(easy.context,
                    RC + next++, realIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        builder.addAction(intIcon, theTitle, pending);
    }
}
