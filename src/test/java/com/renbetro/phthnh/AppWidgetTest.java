/*
 * Robolectric tests of app widgets driven by definitions: an AppWidget definition handled by
 * AppWidgetReceiver, and the app_widget.Update and app_widget.List steps run from Main. Widget id
 * 7 is bound to the receiver through the shadow manager. Broadcasts are delivered by calling
 * onReceive directly and idling the main looper. Then the views the shadow manager rendered for id
 * 7 are read back by resource name.
 */
package com.renbetro.phthnh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norteren.ab.easy.AppWidgetReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J33 / R12: the app widget run by AppWidgetReceiver, app_widget.Update and app_widget.List. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    /**
     * Start of a SetCharSequence step calling setText on widget_text; callers append the value and
     * the closing brace.
     */
    private static final String SET_TEXT = "{'_type':'remote_views.SetCharSequence','view':'@id/widget_text','method':'setText','value':";

    /**
     * Binds widget id 7, the only id the helpers read, to AppWidgetReceiver.
     */
    private static ShadowAppWidgetManager placedWidget() {
        ShadowAppWidgetManager m = shadowOf(AppWidgetManager.getInstance(Host.app()));
        m.bindAppWidgetId(7, new ComponentName(Host.app(), AppWidgetReceiver.class));
        return m;
    }

    /**
     * Resolves the view id by name in the app package and returns the text of that TextView in
     * widget 7's rendered views.
     */
    private static String text(ShadowAppWidgetManager m, String id) {
        View v = m.getViewFor(7);
        return ((TextView) v.findViewById(v.getResources().getIdentifier(id, "id", Host.app().getPackageName()))).getText().toString();
    }

    private static void broadcast(Intent i) {
        // Calls onReceive on the test thread, then idles the looper so posted work and toasts have
        // finished before the asserts.
        new AppWidgetReceiver().onReceive(Host.app(), i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anUpdateBroadcastFillsThePlacedWidget() throws Exception {
        // onUpdate runs a Sequence setting the text from 'hello ' + id and the progress to 30.
        ComponentApps.app(ComponentApps.main(), "{'_type':'AppWidget','name':'AppWidgetReceiver',"
                + "'layout':{'_type':'LayoutReference','ref':'@layout/app_widget'},'onUpdate':{'_type':'Sequence','list_':["
                + SET_TEXT + "{'_type':'Expression','text':'\\'hello \\' + id'}},"
                + "{'_type':'remote_views.SetProgress','view':'@id/widget_progress','value':30}]}}");
        ShadowAppWidgetManager m = placedWidget();
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        // The id given to onUpdate is 7, the one widget bound in placedWidget.
        assertEquals("hello 7", text(m, "widget_text"));
        View v = m.getViewFor(7);
        assertEquals(30, ((ProgressBar) v.findViewById(v.getResources().getIdentifier("widget_progress", "id",
                Host.app().getPackageName()))).getProgress());
    }

    @Test
    public void theScreenUpdatesAndListsWidgetsAndTheWidgetEventsRun() throws Exception {
        // Main runs four steps: an Update with only a layout inside a Try, an Update with one text
        // update, a List followed by a toast of the result's length, and an Update naming a
        // missing layout inside a Try.
        ComponentApps.app(ComponentApps.main(
                        "{'_type':'Try','body':{'_type':'Sequence','list_':[{'_type':'app_widget.Update','appWidget':'AppWidgetReceiver',"
                                + "'layout':'@layout/app_widget'}," + ComponentApps.toast("'plain layout pushed'") + "]},'onError':"
                                + ComponentApps.toast("error.getMessage()") + "}",
                        "{'_type':'app_widget.Update','appWidget':'AppWidgetReceiver','layout':'@layout/app_widget',"
                                + "'updates':{'_type':'List','list_':[" + SET_TEXT + "{'_type':'Expression','text':'\\'updated \\' + id'}}]}}",
                        "{'_type':'Sequence','list_':[{'_type':'app_widget.List','appWidget':'AppWidgetReceiver'},"
                                + ComponentApps.toast("'ids ' + _result_.length") + "]}",
                        "{'_type':'Try','body':{'_type':'app_widget.Update','appWidget':'AppWidgetReceiver',"
                                + "'layout':'@layout/app_widget_none','updates':{'_type':'List','list_':[]}},'onError':"
                                + ComponentApps.toast("error.getMessage()") + "}"),
                "{'_type':'AppWidget','name':'AppWidgetReceiver','layout':{'_type':'LayoutReference','ref':'@layout/app_widget'},"
                        + "'onEnabled':" + ComponentApps.toast("'enabled'") + ",'onDisabled':" + ComponentApps.toast("'disabled'")
                        + ",'onDeleted':" + ComponentApps.toast("'deleted ' + ids[0]") + "}");
        ShadowAppWidgetManager m = placedWidget();
        Host.startMain();
        // The plain update must finish without error; OwnDefinition.toasts() supplies the
        // assertion message.
        assertTrue(OwnDefinition.toasts(), ShadowToast.showedToast("plain layout pushed"));
        assertEquals("updated 7", text(m, "widget_text"));
        // One widget is bound, so List returns one id.
        assertTrue(ShadowToast.showedToast("ids 1"));
        // The missing layout name is reported through onError with the ComponentApps.ERR prefix.
        assertTrue(ShadowToast.showedToast(ComponentApps.ERR + "The resource not found: @layout/app_widget_none"));
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals("enabled", ShadowToast.getTextOfLatestToast());
        // DELETED carries a single EXTRA_APPWIDGET_ID, yet the handler reads ids[0], so the
        // receiver is expected to hand it over as an array.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        assertEquals("deleted 7", ShadowToast.getTextOfLatestToast());
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals("disabled", ShadowToast.getTextOfLatestToast());
    }
}
