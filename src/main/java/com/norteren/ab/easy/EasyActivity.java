/*
 * Hosts an Easy instance inside an activity and forwards lifecycle, menu, key, result and
 * permission callbacks to it as named events through easy.events. Any Throwable from setup or a
 * handler goes to reportException, which marks the activity crashed, reports the error, copies its
 * JSON details to the clipboard and shows a crash dialog; after that the callbacks stop
 * dispatching. Where a handler returns a Boolean it decides the callback's result, otherwise the
 * base class behavior applies. A keyed object map lets other code attach values to this activity.
 */
package com.norteren.ab.easy;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norteren.ab.Console;
import com.norteren.easy.R;
import com.norteren.support7.AppActivity;
import com.norteren.support7.JSAppActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyActivity
        extends AppActivity implements EasyInstanceSource {
    /**
     * Assigned in onCreate; stays null if creating Easy fails, a case onDestroy checks.
     */
    private Easy easy;
    private JSEasyActivity jsActivity;
    /**
     * Set only by reportException and never reset, so one failure disables event dispatch for the
     * rest of this activity's life.
     */
    private boolean crashed;
    /**
     * Starts true so the activity counts as paused until its first onResume.
     */
    private boolean paused = true;

    /**
     * Putting an existing key replaces the earlier value.
     */
    public void putObject(String key, Object object) {
        objects.put(key, object); }

    /**
     * Returns null for a key that was never put.
     */
    public Object getObject(String key) {
        return objects.get(key); }
    private HashMap<String, Object> objects = new HashMap<String, Object>();

    /**
     * Keeps the JS activity it creates in jsActivity as well as returning it.
     */
    protected JSAppActivity createJSActivity() {
        jsActivity = new JSEasyActivity(this);
        return jsActivity; }

    public Easy getEasy() { return easy; }

    /**
     * Uses a fresh ThrowableInfo for each conversion.
     */
    private JSONObject throwableToJSON(Throwable t) {
        Easy.ThrowableInfo ti = new Easy.ThrowableInfo();
        return Easy.throwableToJson(t, ti); }

    /**
     * Sends nothing unless the console is active; a JSONException while building the message is
     * dropped.
     */
    public void sendErrorToConsole(Throwable tr) {
        Console con = Console.getInstance(getApplicationContext());
        if(con.isActive()) {
            JSONObject message = new JSONObject();
            try { message.put("type", "exception");
                Easy.ThrowableInfo ti = new Easy.ThrowableInfo();
                message.put("exception", Easy.throwableToJson(tr, ti));
                con.output(getClass().getSimpleName(), message); }
            catch(JSONException jsone) {} } }
    /**
     * crashed is set first, so later callbacks stop dispatching even if reporting fails; the error
     * goes to easy when it exists, otherwise to the console, and the clipboard gets the JSON
     * pretty-printed with an indent of 4.
     */
    public void reportException(Throwable e) {
        try {
            crashed = true;
            if(easy != null) easy.report(e);
            else sendErrorToConsole(e);
            JSONObject json = throwableToJSON(e);
            String details = json.toString(4);
            ClipboardManager cm = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(details);
            CrashDialogFragment cdf = new CrashDialogFragment();
            cdf.show(getSupportFragmentManager(), "Crashed"); }
        catch(Throwable e2) {
            // A failure while reporting is only logged, so it does not propagate to the callback
            // that reported.
            android.util.Log.e("EasyActivity",
                    "Crash while reporting exception", e2); }}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            android.util.Log.i("EasyActivity", "onCreate, savedInstanceState="
                    + savedInstanceState);
            // The logged startup time covers both super.onCreate and Easy setup.
            long startTime = System.currentTimeMillis();
            super.onCreate(savedInstanceState);
            easy = new Easy();
            easy.setupForActivity(this);
            long endTime = System.currentTimeMillis();
            android.util.Log.i("EasyActivity", "startup time " + (endTime-startTime) + " ms"); }
        catch(Throwable ex) {
            android.util.Log.e("EasyActivity", "error", ex);
            // After a failure easy may be null or only partly set up; crashed keeps later
            // callbacks from using it.
            reportException(ex); } }

    /**
     * Does nothing after a crash; otherwise casts getJSActivity() to JSEasyActivity and starts its
     * initialization.
     */
    public void doInitActivity() {
        if(crashed) return;
        ((JSEasyActivity) getJSActivity()).actualInitActivity(); }

    @Override
    protected void onResume() {
        // paused is updated before the crashed check, so isPaused stays accurate after a crash
        // too.
        paused = false;
        super.onResume();
        if(crashed) return;
        android.util.Log.i("EasyActivity", "dispatching onResume");
        try { easy.events.dispatchEvent("onResume"); }
        catch(Throwable ex) { reportException(ex); } }

    @Override
    protected void onPause() {
        {
            // Likewise set before the crash check, so isPaused turns true even when no event is
            // sent.
            paused = true;
            super.onPause();
            if (crashed) return;
            android.util.Log.i("EasyActivity", "dispatching onPause");
            try {
                easy.events.dispatchEvent("onPause");
            } catch (Throwable ex) {
                reportException(ex);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (crashed) return;
        try {
            // The codes are boxed so the handler receives them as Integer objects; data may be
            // null when the result carries no intent.
            easy.events.dispatchEvent("onActivityResult",
                    Integer.valueOf(requestCode),
                    Integer.valueOf(resultCode), data); }
        catch(Throwable ex) { reportException(ex); }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(crashed) return;
        try {
            easy.events.dispatchEvent("onNewIntent", intent); }
        catch(Throwable ex) { reportException(ex); }
    }
    @Override
    protected void onDestroy() {
        android.util.Log.i("EasyActivity", "onDestroy");
        // super.onDestroy runs first, even after a crash or failed setup.
        super.onDestroy();
        if(crashed) return;
        // These guards cover a failed onCreate, where easy or its events may not exist; shutDown
        // follows only a successful onDestroy dispatch.
        if(easy == null) return;
        android.util.Log.i("EasyActivity", "dispatching onDestroy");
        if(easy.events == null) return;
        try {
            easy.events.dispatchEvent("onDestroy");
            easy.shutDown(); }
        catch(Throwable ex) { reportException(ex); }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(crashed) return;
        android.util.Log.i("EasyActivity", "dispatching onStart");
        try { easy.events.dispatchEvent("onStart"); }
        catch(Throwable ex) { reportException(ex); } }

    @Override
    protected void onStop() {
        super.onStop();
        if(crashed) return;
        android.util.Log.i("EasyActivity", "dispatching onStop");
        try { easy.events.dispatchEvent("onStop"); }
        catch(Throwable ex) { reportException(ex); } }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(crashed) return false;
        android.util.Log.i("EasyActivity", "dispatching onCreateOptionsMenu");

        try {
            Object ret = easy.events.dispatchEvent("onCreateOptionsMenu",
                    new Object[]{menu});
            android.util.Log.i("EasyActivity", "onCreateOptionsMenu dispatchEvent returned " + ret);
            // super always runs, so the base class still builds its part of the menu; a Boolean
            // from the handler then overrides super's result.
            boolean sRet = super.onCreateOptionsMenu(menu);
            android.util.Log.i("EasyActivity", "onCreateOptionsMenu super returned " + sRet);
            if(ret instanceof Boolean) return (Boolean) ret;
            else return sRet; }
        catch(Throwable ex) {
            reportException(ex);
            // On failure no menu is shown.
            return false; }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(crashed) return false;
        android.util.Log.i("EasyActivity", "dispatching onPrepareOptionsMenu");

        try {
            Object ret = easy.events.dispatchEvent("onPrepareOptionsMenu",
                    new Object[]{menu});
            android.util.Log.i("EasyActivity", "onPrepareOptionsMenu dispatchEvent returned " + ret);
            boolean sRet = super.onPrepareOptionsMenu(menu);
            android.util.Log.i("EasyActivity", "onPrepareOptionsMenu super returned " + sRet);
            // Same rule as onCreateOptionsMenu: a Boolean from the handler wins over super's
            // result.
            if(ret instanceof Boolean) return (Boolean) ret;
            else return sRet; }
        catch(Throwable ex) { reportException(ex); return false; }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(crashed) return false;
        android.util.Log.i("EasyActivity", "dispatching onMenuItemSelected");

        try {
            Object ret = easy.events.dispatchEvent("onMenuItemSelected",
                    new Object[]{item});
            // super is consulted only when the handler returns no Boolean, so a handled item is
            // not passed on.
            if(ret instanceof Boolean) return (Boolean) ret;
            else return super.onOptionsItemSelected(item); }
        catch(Throwable ex) { reportException(ex); return false; }
    }

    @Override
    public void onBackPressed() {
        // After a crash the back key simply closes the activity.
        if(crashed) { finish(); return; }
        android.util.Log.i("EasyActivity", "dispatching onBackPressed");
        try {
            Object consumed = easy.events.dispatchEvent("onBackPressed");
            // Only a result identical to Boolean.TRUE counts as consumed; false, null or any other
            // value falls through to the default back behavior.
            if(consumed instanceof Boolean && consumed == Boolean.TRUE) {
                android.util.Log.i("EasyActivity", "onBackPressed event consumed"); }
            else {
                android.util.Log.i("EasyActivity", "onBackPressed event not consumed");
                super.onBackPressed(); } }
        catch(Throwable ex) { reportException(ex); } }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once crashed the key goes straight to super, so back reaches onBackPressed and finishes.
        if(crashed) return super.onKeyDown(keyCode, event);
        android.util.Log.i("EasyActivity", "dispatching onKeyDown");
        try {
            // keyCode is boxed so the handler receives an Integer; only Boolean.TRUE marks the key
            // handled and skips super.
            Object consumed = easy.events.dispatchEvent("onKeyDown", Integer.valueOf(keyCode),
                    event);
            if(consumed instanceof Boolean && consumed == Boolean.TRUE) {
                android.util.Log.i("EasyActivity", "onKeyDown event consumed");
                return true; }
            else {
                android.util.Log.i("EasyActivity", "onKeyDown event not consumed");
                return super.onKeyDown(keyCode, event); }
        }
        catch(Throwable ex) {
            reportException(ex);
            // On failure the key is reported as not handled.
            return false; } }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same handling as onKeyDown, for key releases.
        if(crashed) return super.onKeyUp(keyCode, event);
        android.util.Log.i("EasyActivity", "dispatching onKeyUp");
        try {
            Object consumed = easy.events.dispatchEvent("onKeyUp", Integer.valueOf(keyCode),
                    event);
            if(consumed instanceof Boolean && consumed == Boolean.TRUE) {
                android.util.Log.i("EasyActivity", "onKeyUp event consumed");
                return true; }
            else {
                android.util.Log.i("EasyActivity", "onKeyUp event not consumed");
                return super.onKeyUp(keyCode, event); }
        }
        catch(Throwable ex) { reportException(ex); return false; } }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only back-key presses are intercepted, before onKeyDown sees them, and only when the
            // focused view has a BackButtonHandler stored under the _backButtonHandler_ tag.
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                View focusedView = getCurrentFocus();
                if(focusedView != null) {
                    Object obj = focusedView.getTag(R.id._backButtonHandler_);
                    if(obj instanceof BackButtonHandler) {
                        BackButtonHandler bbh = (BackButtonHandler) obj;
                        int ret = bbh.onBackPressed();
                        android.util.Log.i("EasyActivity", "BackButtonHandler returned " + ret);
                        // CONSUME swallows the key, NORMAL continues regular dispatch, SKIP goes
                        // straight to the back dispatcher without regular key dispatch; any other
                        // value throws an Error, which the catch below reports.
                        if(ret == BackButtonHandler.CONSUME)
                            return true;
                        else if(ret == BackButtonHandler.NORMAL)
                            return super.dispatchKeyEvent(event);
                        else if(ret == BackButtonHandler.SKIP) {
                            getOnBackPressedDispatcher().onBackPressed();
                            return true; }
                        else
                            throw new Error("Invalid value returned by BackButtonHandler: " + ret); } }
                android.util.Log.i("EasyActivity", "Back button normal processing"); }}
        catch(Throwable ex) { reportException(ex); }
        // Reached for every key not handled above and also after a reported failure, so the event
        // still gets regular dispatch.
        return super.dispatchKeyEvent(event); }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Unlike the other callbacks, after a crash even super is skipped here.
        if(crashed) return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        android.util.Log.i("EasyActivity", "dispatching onRequestPermissionsResult");
        try {
            // requestCode is boxed; the permission and result arrays are passed through unchanged.
            easy.events.dispatchEvent("onRequestPermissionsResult", Integer.valueOf(requestCode),
                    permissions, grantResults); }
        catch(Throwable ex) { reportException(ex); } }

    /**
     * True from creation until the first onResume and again after each onPause.
     */
    public boolean isPaused() { return paused; }
}
