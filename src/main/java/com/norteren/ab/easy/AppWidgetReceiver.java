/*
 * Turns home-screen widget broadcasts into named events on the app's Easy dispatcher. Each
 * broadcast gets a fresh Easy set up for this receiver, context and intent; the base class then
 * routes the intent to the callbacks below, which forward their arguments as events, and Easy is
 * shut down once that returns.
 */
package com.norteren.ab.easy;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class AppWidgetReceiver   extends AppWidgetProvider {
    private Easy easy;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The order matters: callbacks reached through super.onReceive use easy, so it must exist
        // before that call and be shut down only after.
        easy = new Easy();
        easy.setupForWidget(this, context, intent);
        super.onReceive(context, intent);
        easy.shutDown(); }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for(int i = 0;  i < appWidgetIds.length;  i++) {
            int appWidgetId = appWidgetIds[i];
            // One event is sent per widget id, named with the runtime class's simple name so each
            // subclass gets its own event, e.g. "widget.onUpdate.AppWidgetReceiver".
            easy.events.dispatchEvent("widget.onUpdate." + getClass().getSimpleName(),
                    appWidgetManager, appWidgetId); } }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        easy.events.dispatchEvent("widget.onDeleted", (Object) appWidgetIds); }

    @Override
    public void onEnabled(Context context) {
        easy.events.dispatchEvent("widget.onEnabled"); }

    @Override
    public void onDisabled(Context context) {
        easy.events.dispatchEvent("widget.onDisabled"); }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        easy.events.dispatchEvent("widget.onRestored", oldWidgetIds, newWidgetIds); }
}
