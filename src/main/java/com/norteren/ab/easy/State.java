/*
 * A string-keyed value map that also collects Runnables and runs them in the order they were added
 * when cleanUp is called.
 */
package com.norteren.ab.easy;

import java.util.ArrayList;
import java.util.HashMap;

/** Holds state values together with a list of clean-up actions. */
public class State extends HashMap<String,Object> {

    public void addCleanUp(Runnable runnable) {
        cleanupList.add(runnable);
    }

    public void cleanUp() {
        // The size is read once, so actions added during the loop do not run. The list is never
        // cleared, so a second cleanUp repeats every action.
        for (int i = 0, n = cleanupList.size(); i < n; i++) {
            Runnable task = cleanupList.get(i);
            task.run();
        }
    }

    private ArrayList<Runnable> cleanupList = new ArrayList<Runnable>();
}
