/*
 * Copies this device's logcat output to a file in the app's external files directory and forwards
 * it, in batches, by broadcast to another package. start creates the single instance. Its
 * constructor starts two threads: run reads logcat lines and hands each one to saveText and
 * addToBuffer, and sendTask waits on the shared buffer and drains it through sendToAppBuilder. The
 * StringBuffer holds the pending text and is also the wait/notify monitor, so every access to it
 * locks it. When the reader loop ends, theInstance is cleared so that a later start can create a
 * new instance.
 */
package com.norteren.ab;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatTask implements Runnable {

    /**
     * Resolves the file against getExternalFilesDir(null), giving <external files
     * dir>/debug/logcat.txt.
     */
    public static File getLogcatFile(Context c) {
        return new File(c.getExternalFilesDir(null), LOGCAT_FILE);

    }

    private File logFile;
    Context context;

    /**
     * Private, so instances come only from start. It deletes the old log so that each instance
     * starts with an empty file, and it creates the debug directory before the reader thread first
     * writes. Failures are only logged.
     */
    private LogcatTask(Context c) {

        try {
            context = c;
            logFile = getLogcatFile(c);
            logFile.delete();
            logFile.getParentFile().mkdirs();
            new Thread(this).start();
            new Thread(sendTask).start();
        } catch(Throwable ex) {
            Log.e("LogcatTask", "error", ex);
        }

    }

    /**
     * Pending lines not yet broadcast. It is written by the reader thread and drained by the
     * sender thread.
     */
    private final StringBuffer buffer = new StringBuffer();


    /**
     * Minimum gap, in milliseconds, between two broadcasts.
     */
    public static final long SEND_ONCE_IN = 1000;

    // Forwards buffered log lines, at most once per second
    private final Runnable sendTask = new Runnable() {

        @Override
        public void run() {
            // Starting at 0 makes elapsed very large, so the first batch is sent at once.
            long lastSend = 0;
            while (true) {
                long waitTime = 0;
                try {
                    synchronized (buffer) {
                        // Blocks until addToBuffer notifies. A wakeup that finds the buffer empty
                        // sends nothing.
                        buffer.wait();
                        if (buffer.length() != 0) {
                            long curTime = System.currentTimeMillis();
                            long elapsed = curTime - lastSend;
                            // Example: if the last send was 400 ms ago, waitTime becomes 600. The
                            // thread then sleeps outside the lock, so the reader can keep
                            // appending, and afterwards it sends everything gathered during the
                            // wait.
                            if (elapsed < SEND_ONCE_IN) {
                                waitTime = SEND_ONCE_IN - elapsed;
                            } else {
                                 sendToAppBuilder();
                                 lastSend = System.currentTimeMillis();
                            }
                        }
                    }
                } catch (Throwable throwable) {
                }
                if (waitTime != 0) {
                    try {
                        Thread.sleep(waitTime);
                        sendToAppBuilder();
                        lastSend = System.currentTimeMillis();
                    } catch (Throwable throwable) {
                    }
                }
            }
        }
    };


    /**
     * Each line is stored with a trailing newline, and the sender is woken for every line.
     */
    public void addToBuffer(String line) {
        synchronized (buffer) {
            buffer.append(line);
            buffer.append("\n");
            buffer.notifyAll();
        }
    }

    /**
     * Takes the text and empties the buffer in one locked step, so lines appended during the
     * broadcast go into the next batch. The text goes under "text" and the app's package name
     * under "pn". setPackage limits delivery to that one receiver package.
     */
    public void sendToAppBuilder() {
        final String text;
        synchronized (buffer) {
            text = buffer.toString();
            buffer.setLength(0);
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_SEND_TO_LOGCAT);
        intent.putExtra("pn", context.getPackageName());
        intent.putExtra("text", text);
        intent.setPackage("com.norteren.appbuilder2");
        context.sendBroadcast(intent);
    }


    private static LogcatTask theInstance = null;

    /**
     * Does nothing while an instance exists. theInstance returns to null only when the reader
     * thread's run ends.
     */
    public static void start(Context c) {
        if (theInstance != null) return;
        theInstance = new LogcatTask(c);
    }

    /**
     * Opens the file in append mode for each line and closes it in finally. Write errors are
     * ignored so that reading continues.
     */
    private void saveText(String text) {
        try {
            FileWriter fw = new FileWriter(logFile, true);
            try{
                fw.append(text);
                fw.append("\n");
            } finally {
                fw.close();
            }
        } catch(Throwable th) {
        }
    }


    public static final String LOGCAT_FILE = "debug/logcat.txt";

    public static final String ACTION_SEND_TO_LOGCAT = "com.norteren.ab.SEND_TO_LOGCAT";

    @Override
    public void run() {
        try {
            while(true) {
                // Restarts logcat whenever its output ends, after a one-second pause. Each line
                // goes first to the file and then to the buffer.
                Process process = Runtime.getRuntime().exec("logcat");
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()), 1024);

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    saveText(line);
                    addToBuffer(line);
                }
                try {
                    Thread.sleep(1000);
                } catch(InterruptedException ex) {}
            }
        } catch (IOException e) {
        } catch(ThreadDeath ex) {
            // ThreadDeath is rethrown so that a thread stop still completes. finally still clears
            // theInstance.
            throw ex;
        } finally {
            theInstance = null;
        }
    }
}
