/*
 * Exposes the console and logcat logs to a bound client through binder stubs. onCreate wraps each
 * log in an IDebugFile and registers one ListenerObserver per log; onBind hands out a stub whose
 * listener setters store the client's callback in those shared observers, so every log change goes
 * to the last listener set, whichever binding set it. Each IDebugFile can be filtered into another
 * IDebugFile, giving nested filtered views.
 */
package com.norteren.ab.debug;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.norteren.ab.Console;
import com.norteren.ab.ConsoleImpl;

/**
 * Binding to this service gives access to internal data
 * such as logs.
 */
public class DebugService extends Service {

    private IDebugFile consoleFile;
    private IDebugFile logcatFile;
    private Context appContext;
    private ConsoleImpl console;
    private Logcat logcat;

    // interface for the entire service
    public IBinder onBind(Intent intent) {
        Log.i("DebugService", "onBind intent=" + intent);
        // A new stub per bind, but all stubs share the service's files and observers.
        return new IDebugService.Stub() {

            private ILogListener consoleListener;
            private ILogListener logcatListener;

            public void killSelf() throws RemoteException {
                Log.i("DebugService", "killSelf");
                // Ends this whole process, not only the service.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            public boolean isAlive() throws RemoteException {
                Log.i("DebugService", "isAlive");
                return true;
            }

            public void setConsoleListener(ILogListener listener) {
                Log.i("DebugService", "setConsoleListener");
                consoleListener = listener;
                // Replaces any listener set earlier through any binding; passing null stops
                // forwarding.
                consoleObserver.listener = listener;
            }

            public void setLogcatListener(ILogListener listener) {
                Log.i("DebugService", "setLogcatListener");
                logcatListener = listener;
                logcatObserver.listener = listener;
            }

            @Override
            public IDebugFile getConsole() throws RemoteException {
                return consoleFile;
            }

            @Override
            public IDebugFile getLogcat() throws RemoteException {
                return logcatFile;
            }
        };
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        console = (ConsoleImpl) Console.getInstance(appContext);
        consoleFile = createDebugFile(console.getLogEntries());
        logcat = Logcat.getInstance(appContext);
        logcatFile = createDebugFile(logcat.getLogEntries());
        // The observers are field initializers, so they exist before onCreate runs; a log that is
        // already ready calls onReady on them during registration, when no listener is set yet, so
        // nothing is forwarded then.
        console.getLogEntries().registerObserver(consoleObserver);
        logcat.getLogEntries().registerObserver(logcatObserver);

        super.onCreate();
    }

    private final ListenerObserver consoleObserver = new ListenerObserver();
    private final ListenerObserver logcatObserver = new ListenerObserver();

    /**
     * Hands a log's changes on to App Builder's listener while it has one; a listener whose
     * process has gone is dropped.
     */
    private static class ListenerObserver implements LogEntries.Observer {
        /**
         * Volatile because binder calls write it while the log's notifications read it, possibly
         * on another thread.
         */
        private volatile ILogListener listener;

        @Override
        public void onItemAdded(int index, String line) {
            try {
                if (listener != null) listener.onItemAdded(index, line);
            } catch (RemoteException ex) {
                // A client whose process is gone is dropped here; it must set its listener again
                // to get further changes.
                listener = null;
            }
        }

        @Override
        public void onCleared() {
            try {
                if (listener != null) listener.onCleared();
            } catch (RemoteException ex) {
                listener = null;
            }
        }

        @Override
        public void onReady() {
            try {
                if (listener != null) listener.onReady();
            } catch (RemoteException ex) {
                listener = null;
            }
        }
    }

    /**
     * Each stub holds one log; filter returns a new stub over a narrower log, so filters can be
     * stacked.
     */
    private IDebugFile createDebugFile(LogEntries aLog) {
        return new IDebugFile.Stub() {

            private final LogEntries log = aLog;

            @Override
            public void clear() throws RemoteException {
                log.clear();
            }

            @Override
            public int getCount() throws RemoteException {
                return log.getCount();
            }

            @Override
            public String getItem(int index) throws RemoteException {
                return log.getItem(index);
            }

            @Override
            public long lastModified() throws RemoteException {
                return log.getLastModified();
            }

            @Override
            public IDebugFile filter(String query) throws RemoteException {
                LogEntries filteredLog;
                // A log with its own filter is preferred; otherwise a FilteredLog, which registers
                // on the parent and, when the parent is ready, starts filtering at once in a
                // background thread.
                if (log instanceof Filterable) {
                    filteredLog = ((Filterable) log).filter(query);
                } else {
                    filteredLog = new FilteredLog(log, query);
                }
                return createDebugFile(filteredLog);
            }

            @Override
            public boolean isReady() throws RemoteException {
                return log.isReady();
            }

            @Override
            public void close() throws RemoteException {
                // For a FilteredLog this detaches it from its parent so it stops receiving
                // changes.
                log.close();
            }
        };
    }
}
