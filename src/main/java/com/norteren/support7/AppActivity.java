/*
 * Hosts a JSAppActivity inside an AppCompatActivity and sends activity callbacks to listeners
 * registered through addActivityEventListener. Lifecycle, result, permission and configuration
 * callbacks call the superclass first. They then call every listener that implements a matching
 * interface, in registration order. For menu creation and item selection, listeners get the first
 * chance to consume the event, and otherwise the JSActivity handles it. jsActivity exists only
 * after onCreate, so the menu, back and new-intent handlers fall back to the superclass while it
 * is null.
 */
package com.norteren.support7;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norteren.ab.ActivityEventListener;
import com.norteren.ab.ActivityEventProvider;
import com.norteren.ab.JSActivityProvider;
import com.norteren.ab.OnActivityPauseListener;
import com.norteren.ab.OnActivityResumeListener;
import com.norteren.ab.OnActivityStartListener;
import com.norteren.ab.OnActivityStopListener;
import com.norteren.ab.OnCreateOptionsMenuListener;
import com.norteren.ab.OnMenuItemSelectedListener;
import com.norteren.ab.OnPermissionsResultListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The AppCompat twin of ab.SimpleActivity: forwards lifecycle, result and menu callbacks to
 * registered listeners; menu, back and new-intent handling go to the JSActivity, which onCreate
 * makes through createJSActivity.
 */
public class AppActivity extends AppCompatActivity implements JSActivityProvider, ActivityEventProvider {

    /**
     * Null until onCreate has run, which is why every handler that delegates to it checks for null
     * first.
     */
    private JSAppActivity jsActivity;

    /**
     * Listeners may add or remove listeners while called, so each call goes over a copy.
     */
    private final Set<Object> listeners = new LinkedHashSet<Object>();

    /**
     * Subclasses override this to supply another JSAppActivity; it is called once, from onCreate,
     * after super.onCreate has returned.
     */
    protected JSAppActivity createJSActivity() {
        return new JSAppActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creation waits for super.onCreate, and initActivity runs right after, so the field is
        // set before any later callback checks it.
        jsActivity = createJSActivity();
        jsActivity.initActivity();
    }

    @Override public Object getJSActivity() { return jsActivity; }

    /**
     * A LinkedHashSet keeps registration order and ignores a second add of the same object, so a
     * listener is called once per event however often it registers.
     */
    @Override public void addActivityEventListener(Object listener) { listeners.add(listener); }
    @Override public void removeActivityEventListener(Object listener) { listeners.remove(listener); }

    /**
     * Snapshot used by every dispatch loop, so a listener that adds or removes listeners inside
     * its callback changes only the next event, not the current loop.
     */
    private ArrayList<Object> listeners() { return new ArrayList<Object>(listeners); }

    /** The view with the id resource of that name, or null. */
    public View findViewByName(String name) {
        // getIdentifier returns 0 when the package has no id resource with that name, and that
        // case yields null without calling findViewById.
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    @Override protected void onStart() {
        super.onStart();
        for (Object l : listeners()) {
            if (l instanceof OnActivityStartListener) ((OnActivityStartListener) l).onActivityStart(this);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        for (Object l : listeners()) {
            // A listener implementing both ActivityEventListener and OnActivityPauseListener gets
            // both calls, the general one first; onResume follows the same pattern.
            if (l instanceof ActivityEventListener) ((ActivityEventListener) l).onActivityPause(this);
            if (l instanceof OnActivityPauseListener) ((OnActivityPauseListener) l).onActivityPause(this);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        for (Object l : listeners()) {
            if (l instanceof ActivityEventListener) ((ActivityEventListener) l).onActivityResume(this);
            if (l instanceof OnActivityResumeListener) ((OnActivityResumeListener) l).onActivityResume(this);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        for (Object l : listeners()) {
            if (l instanceof OnActivityStopListener) ((OnActivityStopListener) l).onActivityStop(this);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        for (Object l : listeners()) {
            // Only ActivityEventListener hears about destruction; there is no dedicated destroy
            // listener interface here.
            if (l instanceof ActivityEventListener) ((ActivityEventListener) l).onActivityDestroy(this);
        }
    }

    /**
     * The first listener returning true consumes menu creation; later listeners and the JSActivity
     * are then skipped.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        for (Object l : listeners()) {
            if (l instanceof OnCreateOptionsMenuListener
                    && ((OnCreateOptionsMenuListener) l).onCreateOptionsMenu(this, menu)) return true;
        }
        // Before onCreate has assigned jsActivity, the AppCompat default handles the menu.
        return jsActivity != null ? jsActivity.onCreateOptionsMenu(menu) : super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        return jsActivity != null ? jsActivity.onPrepareOptionsMenu(menu) : super.onPrepareOptionsMenu(menu);
    }

    /**
     * The same first-true-wins rule as menu creation: a consuming listener keeps the JSActivity
     * from seeing the item.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        for (Object l : listeners()) {
            if (l instanceof OnMenuItemSelectedListener
                    && ((OnMenuItemSelectedListener) l).onMenuItemSelected(this, item)) return true;
        }
        return jsActivity != null ? jsActivity.onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach only listeners implementing ActivityEventListener, after the superclass
        // has dispatched them; the JSActivity is not called directly here.
        for (Object l : listeners()) {
            if (l instanceof ActivityEventListener)
                ((ActivityEventListener) l).onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Object l : listeners()) {
            if (l instanceof OnPermissionsResultListener)
                ((OnPermissionsResultListener) l).onPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // True means the JSActivity handled back, so the default behaviour is skipped.
        if (jsActivity != null && jsActivity.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Object l : listeners()) {
            if (l instanceof ActivityEventListener) ((ActivityEventListener) l).onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents go to the JSActivity alone, not to listeners; before onCreate they stop
        // after the superclass call.
        if (jsActivity != null) jsActivity.onNewIntent(this, intent);
    }
}
