/*
 * Keeps a per-name registry of event listeners, each either a script Function or a Java Handler,
 * and runs them when an event is dispatched. Events arrive in two ways: from direct dispatch
 * calls, or from app-internal broadcasts that carry a name and a string array. Registration and
 * removal hold this object's lock. Dispatch copies the listener list under that lock and then runs
 * the listeners outside it. The receiver registered in the constructor stays registered until
 * shutdown is called.
 */
package com.norteren.ab.easy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.mozilla.javascript.Function;

public class Events {


    private Easy easy;


    public Events(Easy easy) {
        this.easy = easy;
        // The receiver is registered only when the Easy instance has neither a receiver nor a
        // widget set; otherwise shutdown has nothing to unregister.
        if (easy.receiver == null && easy.widget == null) {
            IntentFilter intentFilter = new IntentFilter(Easy.ACTION_EVENT_BROADCAST);

            // The three-argument overload with the not-exported flag exists from API 26; older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                easy.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                easy.context.registerReceiver(receiver, intentFilter);
            }
            // Records the registration so shutdown unregisters only what this constructor
            // registered.
            receiverRegistered = true;
        }
    }


    private boolean receiverRegistered;

    public void shutdown() {
        if (receiverRegistered) easy.context.unregisterReceiver(receiver);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "data" extra gives null, which is passed on unchanged as the params array.
            Object[] params = intent.getStringArrayExtra("data");
            dispatchEventWithArray(intent.getStringExtra("name"), params);
        }
    };


    /**
     * Maps an event name to its records in call order. Once a list is created it stays in the map
     * even after all its records are removed. Access goes through this object's lock.
     */
    HashMap<String, ArrayList<Record>> listeners = new HashMap<String, ArrayList<Record>>();

    public interface Handler {
        Object onEvent(String name, Object... params);
    }

    /**
     * The listener is either a Function or a Handler. Dispatch tells them apart with instanceof
     * and casts anything that is not a Handler to Function.
     */
    private static class Record {
        Object listener;
        boolean once;
    }

    private void add(String name, Object listener, boolean once) {
        ArrayList<Record> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<Record>();
            listeners.put(name, list);
        }
        Record rec = new Record();
        rec.listener = listener;
        rec.once = once;
        list.add(rec);
    }


    /**
     * Puts the record ahead of all existing ones so it runs first; records added this way never
     * have the once flag.
     */
    private void addFirst(String name, Object listener) {
        ArrayList<Record> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<Record>();
            listeners.put(name, list);
        }
        Record rec = new Record();
        rec.listener = listener;
        rec.once = false;
        list.add(0, rec);
    }


    public synchronized void addListener(String name, Function handler, boolean once) {
        add(name, handler, once);
    }

    public synchronized void addListener(String name, Function handler) {
        addListener(name, handler, false);
    }


    public synchronized void addHandler(String name, Handler handler) {
        addHandler(name, handler, false);
    }

    public synchronized void addHandler(String name, Handler handler, boolean once) {
        add(name, handler, once);
    }

    public synchronized void addFirstHandler(String name, Handler handler) {
        addFirst(name, handler);
    }

    /**
     * On the main thread the listeners run now and their result is returned. From any other thread
     * the dispatch is posted to the main thread and null is returned at once, so such callers
     * never see a result.
     */
    public Object dispatchEvent(final String name, final Object... params) {
        if (Thread.currentThread() == easy.mainThread) {
            return dispatchEventWithArray(name, params);
        } else {
            easy.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dispatchEventWithArray(name, params);
                }
            });
        }
        return null;
    }

    private Object dispatchEventWithArray(String name, Object[] params) {
        Log.i("Events", "dispatchEvent " + name);
        Object result = null;
        ArrayList<Record> originalList, list = null;
        // Read and copied under the lock that adds and removes take.
        synchronized (this) {
            originalList = listeners.get(name);
            // Iterating a copy lets listeners add or remove listeners during dispatch without
            // disturbing this loop; such changes take effect on the next dispatch.
            if (originalList != null) list = new ArrayList<Record>(originalList);
        }
        if (originalList != null) {
            ArrayList<Record> toDelete = null;
            Iterator<Record> iter = list.iterator();
            while (iter.hasNext()) {
                Record rec = iter.next();
                if (rec.listener instanceof Handler) {
                    Object r = ((Handler) rec.listener).onEvent(name, params);
                    // The last non-null return wins: with results "a", null, "b" the event returns
                    // "b", and with "a", null, null it returns "a".
                    if (r != null)
                        result = r;
                } else {
                    Object r = easy.call((Function) rec.listener, params);
                    if (r != null)
                        result = r;
                }

                // Once-records are removed only after every listener has run, and removal acts on
                // the stored list rather than the copy.
                if (rec.once) {
                    if (toDelete == null) {
                        toDelete = new ArrayList<Record>();
                    }
                    toDelete.add(rec);
                    Log.i("Events", "added listener to delete list: " + rec.listener);
                }
            }

            if (toDelete != null) {
                iter = toDelete.iterator();
                while (iter.hasNext()) {
                    Record rec = iter.next();
                    synchronized (this) { originalList.remove(rec); }
                    Log.i("Events", "removed listener: " + rec.listener);
                }
            }
        }

        return result;
    }

    /**
     * Synchronized entry point that dispatches on the calling thread; dispatchEvent and the
     * broadcast receiver run the handlers without holding this lock.
     */
    public synchronized Object onEvent(String name, Object[] params) {
        return dispatchEventWithArray(name, params);
    }


    /**
     * Matches by identity and removes every record holding this handler, whether or not it was
     * added with once.
     */
    public synchronized void removeListener(String name, Function handler) {
        ArrayList<Record> list = listeners.get(name);
        if (list != null) {
            Iterator<Record> iter = list.iterator();
            while (iter.hasNext()) {
                Record rec = iter.next();
                if (rec.listener == handler)
                    iter.remove();
            }
        }
    }


    public synchronized void removeHandler(String name, Handler handler) {
        ArrayList<Record> list = listeners.get(name);
        if (list != null) {
            Iterator<Record> iter = list.iterator();
            while (iter.hasNext()) {
                Record rec = iter.next();
                if (rec.listener == handler)
                    iter.remove();
            }
        }
    }
}
