/*
 * Write side of a log; IndexedLog appends each line, then notifies observers.
 */
package com.norteren.ab.debug;

/**
 * An object where lines of the log can be added to,
 * and then asynchronously read by other objects using
 * {@link LogEntries#registerObserver(LogEntries.Observer)}.
 */
public interface LogSink {
    void addItem(String s);
}
