/*
 * Activity that passes menus, back presses and new intents to a JSActivity, and sends lifecycle
 * and result callbacks to listeners registered through addActivityEventListener. onCreate runs cap
 * and then initActivity. onResume runs initActivity again only if initDone is still false.
 * Listeners are kept as plain Objects in a HashSet. Each callback uses instanceof to find which
 * listener interfaces an object implements, so one object can receive several kinds of event.
 * Listeners are called in no defined order.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashSet;
import java.util.Set;

public class SimpleActivity extends Activity implements JSActivityProvider, ActivityEventProvider {

    /**
     * Null until initActivity runs. While it is null, the menu and back handlers fall back to the
     * Activity defaults.
     */
    private JSActivity jsActivity;

    /**
     * Set only after JSActivity.initActivity returns; onResume reads it to decide whether to
     * initialize.
     */
    private boolean initDone;

    protected void cap() {
        Check.check(this);
    }

    void initActivity() {
        jsActivity = new JSActivity(this);
        jsActivity.initActivity();
        initDone = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The JSActivity is created only after Check.check(this) returns.
        cap();
        initActivity();
    }

    @Override protected void onStart() {
        super.onStart();
        // Callbacks iterate the HashSet directly, so a listener must not add or remove listeners
        // from inside a callback, or the iteration throws ConcurrentModificationException.
        for (Object l : listeners) {
            if (l instanceof OnActivityStartListener) {
                ((OnActivityStartListener) l).onActivityStart(this);
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // An object that implements both ActivityEventListener and OnActivityPauseListener gets
        // both calls, in that order.
        for (Object l : listeners) {
            if (l instanceof ActivityEventListener) {
                ((ActivityEventListener) l).onActivityPause(this);
            }
            if (l instanceof OnActivityPauseListener) {
                ((OnActivityPauseListener) l).onActivityPause(this);
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs initialization here if onCreate did not complete it. Otherwise one JSActivity is
        // created per activity instance.
        if (!initDone) {
            initActivity();
        }
        for (Object l : listeners) {
            if (l instanceof ActivityEventListener) {
                ((ActivityEventListener) l).onActivityResume(this);
            }
            if (l instanceof OnActivityResumeListener) {
                ((OnActivityResumeListener) l).onActivityResume(this);
            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
        for (Object l : listeners) {
            if (l instanceof OnActivityStopListener) {
                ((OnActivityStopListener) l).onActivityStop(this);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        for (Object l : listeners) {
            if (l instanceof ActivityEventListener) {
                ((ActivityEventListener) l).onActivityDestroy(this);
            }
        }
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // The first listener that returns true consumes the event, and JSActivity is not asked.
        // Because the set is unordered, which listener goes first is not defined.
        for (Object l : listeners) {
            if (l instanceof OnCreateOptionsMenuListener) {
                if (((OnCreateOptionsMenuListener) l).onCreateOptionsMenu(this, menu)) {
                    return true;
                }
            }
        }
        if (jsActivity != null) {
            return jsActivity.onCreateOptionsMenu(menu);
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * Unlike menu creation and item selection, preparation goes straight to JSActivity and skips
     * the listeners.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        if (jsActivity != null) {
            return jsActivity.onPrepareOptionsMenu(menu);
        } else {
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        for (Object l : listeners) {
            if (l instanceof OnMenuItemSelectedListener) {
                if (((OnMenuItemSelectedListener) l).onMenuItemSelected(this, item)) {
                    return true;
                }
            }
        }
        if (jsActivity != null) {
            return jsActivity.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    // From JSActivityProvider

    @Override public Object getJSActivity() { return jsActivity; }


    // Stuff about activity events

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("SimpleActivity", "onActivityResult requestCode=" + requestCode
                + ", resultCode=" + resultCode
                + ", listeners=" + listeners.size());
        // Only ActivityEventListener implementers receive activity results.
        for (Object l : listeners) {
            if (l instanceof ActivityEventListener) {
                Log.i("SimpleActivity", "Notifying onActivityResult of " + l.getClass().getName());
                ((ActivityEventListener) l).onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("SimpleActivity", "onRequestPermissionsResult requestCode=" + requestCode);
        // Only OnPermissionsResultListener implementers receive this; SimpleDownloadListener waits
        // for it after requesting storage permission.
        for (Object l : listeners) {
            if (l instanceof OnPermissionsResultListener) {
                Log.i("SimpleActivity", "Notifying onRequestPermissionsResult of " + l.getClass().getName());
                ((OnPermissionsResultListener) l).onPermissionsResult(this, requestCode, permissions, grantResults);
            }
        }
    }


    /**
     * Set semantics: adding the same listener twice registers it once, so it gets one call per
     * event. Removal needs an equals match.
     */
    private final Set<Object> listeners = new HashSet<Object>();

    @Override  public void addActivityEventListener(Object listener) { listeners.add(listener); }
    @Override  public void removeActivityEventListener(Object listener) { listeners.remove(listener); }


    @Override
    public void onBackPressed() {
        // If JSActivity returns true, the back press is consumed. Otherwise the default Activity
        // behaviour runs.
        if(jsActivity != null){
            if(jsActivity.onBackPressed()){
                return;
            };
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Object l : listeners) {
            if (l instanceof ActivityEventListener) {
                ((ActivityEventListener) l).onConfigurationChanged(this, newConfig);
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // The new intent goes only to JSActivity, not to the listeners.
        if(jsActivity != null){
           jsActivity.onNewIntent(this, intent);
        }
    }



}
