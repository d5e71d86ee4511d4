/*
 * Turns scripted attributes into an android.app.Notification. Executing the node only returns the
 * node itself; build does the work, evaluating each attribute in the given scope and applying it
 * to a platform Notification.Builder. Attributes left null are skipped. The builder and any remote
 * views are then put into the scope so that onPopulate can adjust them before the final build.
 */
package com.norteren.app;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.norteren.ab.easy.RemoteRevivable;
import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;
import com.norteren.ab.easy.State;
import com.norteren.app.notification.Progress;

public class Notification extends AppObject implements Action {

    private Action title;
    private Action text;
    private Action icon;

    private Progress progress;

    private Action defaultLights;
    private Action defaultSound;
    private Action defaultVibrate;

    private Action showWhen;
    private Action chronometer;
    private Action ongoing;
    private Action intent;
    private Action autoCancel;
    private Action largeIcon;
    private Action bigText;
    private Action subText;
    private Action sound;
    private Action alertOnce;
    private Action color;

    /**
     * Each element must be a NotificationAction; they are added as buttons in list order.
     */
    public List actions;

    private Action contentView;
    private Action contentViewBig;

    /**
     * Runs last, after the builder and remote views have been placed in the scope.
     */
    private Action onPopulate;

    private Action style;

    public android.app.Notification build(String channel, Scope scope) {
        // Same as the three-argument build with no State, so no cleanup or remote-view state is
        // used.
        return build(channel, scope, null);
    }

    public android.app.Notification build(String channel, Scope scope, State state) {
        if (state != null)
            state.cleanUp();
        // With no icon reference, the application's own icon is used. Otherwise the reference is
        // resolved as a drawable resource.
        String iconRef = evalToResourceReference(icon, null, scope);
        int iconId = iconRef == null ? easy.context.getApplicationInfo().icon : easy.getIntRef(iconRef, "drawable");
        String titleValue = evalToString(title, "", scope);
        String textValue = evalToString(text, "", scope);
        android.app.Notification.Builder builder;
        // From Android O on, the builder is created with the channel; earlier versions ignore the
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new android.app.Notification.Builder(easy.context, channel);
        else
            builder = new android.app.Notification.Builder(easy.context);
        builder
                .setSmallIcon(iconId)
                .setContentTitle(titleValue)
                .setContentText(textValue);
        if (color != null) {
            Integer intColor = evalToIntColor(color, null, scope);
            if (intColor != null)
                builder.setColor(intColor);
        }
        if (subText != null) {
            String theSubText = evalToString(subText, null, scope);
            if (theSubText != null)
                builder.setSubText(theSubText);
        }
        // Each default flag is added only when its attribute is set and evaluates true, with true
        // as the fallback. For example, lights and vibrate true with sound false gives
        // DEFAULT_LIGHTS | DEFAULT_VIBRATE. When none are set, setDefaults(0) is called.
        int defaultFlags = 0;
        if (defaultLights!=null && evalToBoolean(defaultLights, true, scope))
            defaultFlags |= android.app.Notification.DEFAULT_LIGHTS;
        if (defaultSound!=null && evalToBoolean(defaultSound, true, scope))
            defaultFlags |= android.app.Notification.DEFAULT_SOUND;
        if (defaultVibrate!=null && evalToBoolean(defaultVibrate, true, scope))
            defaultFlags |= android.app.Notification.DEFAULT_VIBRATE;
        builder.setDefaults(defaultFlags);
        if (showWhen != null)
            builder.setShowWhen(evalToBoolean(showWhen, true, scope));
        if (chronometer != null)
            builder.setUsesChronometer(evalToBoolean(chronometer, true, scope));
        if (ongoing != null)
            builder.setOngoing(evalToBoolean(ongoing, true, scope));
        if (autoCancel != null) {
            builder.setAutoCancel(evalToBoolean(autoCancel, true, scope));
        }
        if (alertOnce != null)
            builder.setOnlyAlertOnce(evalToBoolean(alertOnce, true, scope));
        // The intent may be an Intent node, which is converted to a native Intent first. Any value
        // that ends up as neither a native Intent nor a PendingIntent leaves no content intent.
        if (intent != null) {
            Object theIntent = executeIfAction(intent, scope);
            if (theIntent instanceof Intent)
                theIntent = ((Intent)theIntent).getIntent(scope);
            if (theIntent instanceof android.content.Intent) {
                ((android.content.Intent)theIntent).addFlags(
                        android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                // The fixed request code 3009 combined with FLAG_UPDATE_CURRENT means a matching
                // PendingIntent from an earlier build has its extras replaced rather than a new
                // one being created. From Android S on, a mutability flag must be given, so
                // FLAG_MUTABLE is added.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (android.os.Build.VERSION.SDK_INT >=
                        android.os.Build.VERSION_CODES.S) {
                    flags |= PendingIntent.FLAG_MUTABLE;
                }
                theIntent =
                        PendingIntent.getActivity(easy.context,
                                3009, (android.content.Intent)theIntent, flags);
            }
            if (theIntent instanceof PendingIntent) {
                builder.setContentIntent((PendingIntent)theIntent);
            }
        }
        if (largeIcon != null) {
            Bitmap bitmap = evalToBitmap(largeIcon, scope);
            if (bitmap != null)
                builder.setLargeIcon(bitmap);
        }
        // The big-text style is set first, so a style attribute applied below replaces it.
        if (bigText != null) {
            Object theBigText = evalToString(bigText, null, scope);
            if (theBigText != null) {
                builder.setStyle(new android.app.Notification.BigTextStyle()
                        .bigText(theBigText.toString()));
            }
        }
        if (style != null) {
            // The style must evaluate to a platform Notification.Style; any other result,
            // including null, raises an AppError naming the style attribute.
            Object theStyle = executeIfAction(style, scope);
            if (theStyle instanceof android.app.Notification.Style)
                builder.setStyle((android.app.Notification.Style)theStyle);
            else
                throw new AppError("Wrong type for style: " + typeOf(theStyle), "style");
        }
        if (progress != null)
            progress.updateBuilder(builder, scope);
        if (sound != null) {
            Object theSound = executeIfAction(sound, scope);
            int resId = 0;
            if (theSound instanceof Integer)
                resId = ((Integer)theSound).intValue();
            else if (theSound instanceof ResourceReferenceProvider) {
                String ref = ((ResourceReferenceProvider) theSound).getReference();
                resId = easy.getIntRef(ref, "raw");
            }
            if (resId > 0) {
                Uri uri = Uri.parse(
                        "android.resource://" + easy.context.getPackageName() +
                                "/" + resId);
                builder.setSound(uri);
            }
        }
        if (actions != null) {
            int n = actions.size();
            for (int i = 0; i < n; i++) {
                NotificationAction action = (NotificationAction)actions.get(i);
                action.addTo(builder, scope);
            }
        }
        // The builder and remote views go into the scope before onPopulate runs. Each remote view
        // is stored under two names, and null is stored when no view is configured.
        scope.put("builder", builder);
        RemoteViews remote = prepareRemoteViews(scope, contentView, state);
        scope.put("remoteViews", remote);
        scope.put("_remoteViews_", remote);
        if (remote != null)
            builder.setCustomContentView(remote);
        RemoteViews remoteBig = prepareRemoteViews(scope, contentViewBig, state);
        scope.put("remoteViewsBig", remoteBig);
        scope.put("_remoteViewsBig_", remoteBig);
        if (remoteBig != null)
            builder.setCustomBigContentView(remoteBig);
        if (onPopulate != null)
            executeBoxed("onPopulate", onPopulate, scope);
        // From Android S on, asks for the notification to be shown immediately when it is used by
        // a foreground service.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            builder.setForegroundServiceBehavior(android.app.Notification.FOREGROUND_SERVICE_IMMEDIATE);
        return builder.build();
    }

    @Override
    public Object execute(com.norteren.ab.easy.Scope scope) {
        // Executing the node yields the node itself, so scripts can hold it and call build later.
        scope.putResult(this);
        return scope.result();
    }

    /**
     * Returns null when no view action is set. The layout reference comes from a resource
     * reference provider or a View's id; any other type, or a reference that resolves to layout id
     * 0, raises an AppError.
     */
    private RemoteViews prepareRemoteViews(Scope scope, Action action, State state) {
        RemoteViews remote = null;
        if (action != null) {
            String ref;
            if (action instanceof ResourceReferenceProvider)
                ref = ((ResourceReferenceProvider)action).getReference();
            else if (action instanceof View)
                ref = ((View)action).getViewId();
            else
                throw new AppError("Wrong type for a remote view: " + typeOf(action));
            if (debug()) debug("contentView: " + ref);
            int intRef;
            if ((intRef = easy.getIntRef(ref, "layout")) == 0)
                throw new AppError("Layout not found for reference: " + ref);
            remote = new RemoteViews(easy.context.getPackageName(), intRef);
            // Only RemoteRevivable actions get to populate the new RemoteViews, using the scope
            // and the State passed to build.
            if (action instanceof RemoteRevivable)
                ((RemoteRevivable)action).setupRemoteView(remote, scope, state);
        }
        return remote;
    }

    /**
     * Places the builder and remote view in the scope under the same names build uses, then runs
     * the action boxed under the given tag.
     */
    private void doPopulate(final Scope scope, Action action, android.app.Notification.Builder builder, RemoteViews remote, String boxTag) {
        scope.put("builder", builder);
        scope.put("remoteViews", remote);
        scope.put("_remoteViews_", remote);
        executeBoxed(boxTag, action, scope);
    }
}
