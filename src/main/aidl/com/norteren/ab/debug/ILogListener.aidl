package com.norteren.ab.debug;

/** App Builder's listener on a log, handed to DebugService: told of each change of the log. */
oneway interface ILogListener {
    void onItemAdded(int index, String line);
    void onCleared();
    void onReady();
}
