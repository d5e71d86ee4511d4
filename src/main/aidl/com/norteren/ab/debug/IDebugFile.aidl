package com.norteren.ab.debug;

/** A log (the console or logcat) read over the binder, item by item. */
interface IDebugFile {
    void clear();
    int getCount();
    String getItem(int index);
    long lastModified();
    IDebugFile filter(String query);
    boolean isReady();
    void close();
}
