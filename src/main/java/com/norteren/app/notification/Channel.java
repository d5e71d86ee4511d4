/*
 * Sets up an Android notification channel whose id is this feature's name, on API 26 and later
 * only. setup evaluates each optional action in one new scope. It then either deletes the channel
 * or builds a NotificationChannel from importance, display name, description, vibration, lights,
 * badge and sound, and registers it with the system notification manager.
 */
package com.norteren.app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.StringValue;
import com.norteren.app.app.Feature;

public class Channel extends Feature {
    private StringValue importance;

    private Action displayName, description, sound, vibrate, showLights,
            showBadge, deleteIt;

    @Override
    public boolean alwaysSetup () {
        return true;
    }

    @Override
    public void setup (Easy easy) {
        super.setup(easy);
        // Channels do not exist before API 26, so older devices get no channel work at all.
        if(easy.androidSdk < Build.VERSION_CODES.O) return;
        final NotificationManager notificationManager =
                easy.context.getSystemService(NotificationManager.class);

        Scope scope = makeNewScope();

        // A true deleteIt removes the channel with this id and skips building one; it defaults to
        // false.
        if(evalToBoolean(deleteIt, false, scope)) {
            notificationManager.deleteNotificationChannel(getName());
            return;
        }

        // Matching is exact and case-sensitive: "high" gives IMPORTANCE_HIGH, while "High",
        // "urgent" or "default" all keep IMPORTANCE_DEFAULT.
        int theImportance = NotificationManager.IMPORTANCE_DEFAULT;
        String sImportance = evalToString(importance, "default", scope);
        if(sImportance != null) {
            if (sImportance.equals("none")) theImportance = NotificationManager.IMPORTANCE_NONE;
            else if (sImportance.equals("min")) theImportance = NotificationManager.IMPORTANCE_MIN;
            else if (sImportance.equals("low")) theImportance = NotificationManager.IMPORTANCE_LOW;
            else if (sImportance.equals("high")) theImportance = NotificationManager.IMPORTANCE_HIGH;
        }

        String theDisplayName = evalToString(displayName, null, scope);
        // A missing or empty display name falls back to the channel id, so the user sees the id
        // instead of an empty label.
        if(theDisplayName == null || theDisplayName.length() == 0) theDisplayName = getName();

        NotificationChannel channel = new NotificationChannel(getName(), theDisplayName, theImportance);

        // Each setting is applied only when its action is present; an absent one leaves the
        // platform's default.
        if(description != null) channel.setDescription(evalToString(description, null, scope));
        if(vibrate != null) channel.enableVibration(evalToBoolean(vibrate, false, scope));
        if(showLights != null) channel.enableLights(evalToBoolean(showLights, false, scope));
        if(showBadge != null) channel.setShowBadge(evalToBoolean(showBadge, false, scope));

        if(sound != null) {
            // The sound reference is resolved as a raw resource and addressed through an
            // android.resource URI built from the package name and the numeric resource id.
            String ref = evalToResourceReference(sound, null, scope);
            if(ref != null) {
                int resId = easy.getIntRef(ref, "raw");
                Uri uri = Uri.parse(
                        "android.resource://" + easy.context.getPackageName() + "/" + resId);
                // The sound is tagged with alarm usage.
                AudioAttributes attrs =
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .build();
                channel.setSound(uri, attrs);
            }
        }

        notificationManager.createNotificationChannel(channel);
    }

}
