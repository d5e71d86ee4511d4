/*
 * Base for logs that report changes to observers: subclasses call the notify methods, each of
 * which stamps lastModified and then calls every registered observer in turn on the calling
 * thread.
 */
package com.norteren.ab.debug;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A list of log entries; possibly backed by a persistent file.
 * Can have observers; they get notifications when contents are changed.
 * The observers must not use nor show below the specified item count;
 * if work is still going on, observers should wait for notifications.
 */
public abstract class LogEntries {

    private long lastModified;
    /**
     * A copy-on-write set lets observers register or unregister while a notification iterates over
     * them, and ignores a duplicate registration.
     */
    private final Set<Observer> observers = new CopyOnWriteArraySet<>();

    public LogEntries() {
        this.lastModified = System.currentTimeMillis();
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * @return true if the implementation does not do background work now;
     * if true, the {@link Observer#onReady} has been called.
     */
    abstract public boolean isReady();

    public void registerObserver(Observer observer) {
        observers.add(observer);
        // notifyReady goes to all observers, so each earlier observer also gets onReady again; a
        // FilteredLog among them starts another filtering.
        if (isReady()) // the observers won't get an onReady notification if ready earlier
            notifyReady();
    }

    public void unregisterObserver(Observer observer) {
        observers.remove(observer);
    }

    protected void notifyItemAdded(int index, String item) {
        updateLastModified();
        for (Observer observer : observers)
            observer.onItemAdded(index, item);
    }

    protected void notifyCleared() {
        updateLastModified();
        for (Observer observer : observers)
            observer.onCleared();
    }

    protected void notifyReady() {
        updateLastModified();
        for (Observer observer : observers)
            observer.onReady();
    }

    /**
     * Called by every notification, so getLastModified tells a poller whether anything changed;
     * DebugService's lastModified returns it.
     */
    protected void updateLastModified() {
        lastModified = System.currentTimeMillis();
    }

    /**
     * Returns the number of items in this list; maybe its prefix.
     */
    abstract public int getCount();

    abstract public void clear();

    /**
     * Access to items by index, may need not be supported efficiently.
     */
    abstract public String getItem(int i);

    abstract public void close();

    interface Observer {
        void onItemAdded(int index, String line);

        void onCleared();

        void onReady();
    }
}
