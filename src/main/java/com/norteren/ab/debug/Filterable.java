/*
 * Logs that filter themselves; DebugService uses this before falling back to FilteredLog.
 */
package com.norteren.ab.debug;

/**
 * An interface indicating that a class has an efficient
 * implementation of the method {@link #filter(String)}.
 */
public interface Filterable {
    LogEntries filter(String query);
}
