/*
 * Streams the device's logcat output, with timestamps, into a SQLite-backed log named "logcat",
 * shared as one instance per process. A thread started by the constructor stores each line it
 * reads and restarts logcat one second after the process ends or fails. Clearing empties both the
 * stored table and the device log buffer.
 */
package com.norteren.ab.debug;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Logcat
        extends SqliteLog {
    private static Logcat theInstance;
    public static Logcat getInstance(Context context) {
        if(theInstance == null) theInstance = new Logcat(context);
        return theInstance; }

    private Logcat(Context context) {
        super(context, "logcat");
        // Reading runs on its own thread because readLine blocks while logcat waits for new
        // output.
        new Thread(() -> doLogcat()).start(); }
    private void doLogcat() {
        while(true) { try {
            Process process = Runtime.getRuntime().exec("logcat -v time");
            try {
                InputStream is = process.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    // readLine returns null when logcat exits, which ends this run and leads to
                    // the one-second pause and a restart.
                    while((line = reader.readLine()) != null)
                        addItem(line); }
                finally { is.close(); } }
                finally { process.destroy(); }
            } catch(Throwable ex) {}
            try { Thread.sleep(1000); } catch(Throwable ex2) {} } }

    public LogEntries getLogEntries() { return this; }
    @Override public void clear() {
        super.clear();
        // Runs after the table is cleared and waits for the command to finish before returning.
        try { Runtime.getRuntime().exec("logcat -c").waitFor(); }
        catch(Throwable ex) {
            Log.e("Logcat", "error", ex); } }
    /**
     * Does nothing, so the shared instance keeps its database helper open.
     */
    @Override public void close() {}
}
