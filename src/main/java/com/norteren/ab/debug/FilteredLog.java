/*
 * Keeps, as parent indices, the items of a parent log whose lowercased text contains the
 * lowercased query. A full filtering runs in a background thread whenever the parent reports ready
 * and is installed by publish under this object's lock. Meanwhile onItemAdded appends new matches
 * and onCleared empties the list; added and stale let an overlapping filtering still publish an
 * ascending, current list.
 */
package com.norteren.ab.debug;

import android.content.Context;

import com.norteren.ab.IOUtils;
import com.norteren.ab.TheApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A list of items filtered from a parent {@link LogEntries}.
 */
public class FilteredLog extends LogEntries implements LogEntries.Observer {

    private final String query;
    private final LogEntries parent;
    /**
     * Null until the first filtering publishes; getCount is 0 and isReady false until then.
     */
    private ArrayList<Integer> list;
    // Matching items the parent adds while a filtering runs, and whether the parent was cleared
    // since it began; a finished filtering takes both into its list.
    private final ArrayList<Integer> added = new ArrayList<>();
    /**
     * Number of filterings started but not yet published.
     */
    private int running;
    private boolean stale;
    private boolean logging = true;

    public FilteredLog(LogEntries parent, String query) {
        this.parent = parent;
        this.query = query.toLowerCase();
        // If the parent is ready, registration calls onReady and so starts filtering at once.
        parent.registerObserver(this);
    }

    private void log(String line) {
        if (!logging)
            return;
        try {
            Context ctx = TheApplication.getAppContext();
            File logFile = new File(
                    ctx.getExternalFilesDir(null),
                    "log.txt"
            );
            IOUtils.append(logFile, line + "\n");
        } catch (IOException ex) {
        }
    }

    public void clear() {
        if (list != null)
            list.clear();
        parent.clear();
    }

    public int getCount() {
        int count = (list != null) ? list.size() : 0;
        log("count=" + count);
        return count;
    }

    public String getItem(int i) {
        String item = (list != null) ? parent.getItem(list.get(i)) : null;
        log("item " + i + ": <<" + item + ">>");
        return item;
    }

    public boolean isReady() {
        return list != null;
    }

    public void close() {
        parent.unregisterObserver(this);
    }

    public void filterParent() {
        synchronized (this) {
            running++;
        }
        new Thread(() -> {
            // Searchable gives matching indices directly; otherwise every parent item is read
            // through getItem.
            if (parent instanceof Searchable)
                filterParentFast();
            else
                filterParentSlow();
            log("filterParent done, size=" + list.size());
            notifyReady();
        }).start();
    }

    private void filterParentSlow() {
        ArrayList<Integer> list = new ArrayList<>();
        int n = parent.getCount();
        log("parent count=" + n);
        for (int i = 0; i < n; i++) {
            final String item = parent.getItem(i);
            if (item.toLowerCase().contains(query)) {
                list.add(i);
                log("included item " + i + ", list.size=" + list.size() + ", item=" + item);
            }
        }
        publish(list);
    }

    private void filterParentFast() {
        log("filterParentFast start");
        long time1 = System.currentTimeMillis();
        final ArrayList<Integer> list = new ArrayList<>();
        try (Searchable.Iterator iter = ((Searchable) parent).search(query)) {
            while (iter.hasNext())
                list.add(iter.next());
        } catch (IOException ex) {
            log("error: " + ex);
        }
        publish(list);
        long time2 = System.currentTimeMillis();
        log("filterParentFast end, time=" + (time2 - time1));
    }

    private synchronized void publish(ArrayList<Integer> list) {
        // The parent was cleared after this filtering began, so its result is dropped.
        if (stale)
            list.clear();
        // Only indices past the result's last one are appended, keeping the list ascending without
        // duplicates; e.g. a result [3, 50] with 100 added meanwhile becomes [3, 50, 100], while
        // an added 50 is skipped.
        for (int index : added)
            if (list.isEmpty() || index > list.get(list.size() - 1))
                list.add(index);
        // The buffers are reset only when no other filtering is still running, since that one
        // needs them too.
        if (--running == 0) {
            added.clear();
            stale = false;
        }
        this.list = list;
    }

    public void onItemAdded(int index, String item) {
        log("onItemAdded: " + index + ": " + item);
        if (item.toLowerCase().contains(query)) {
            int idx;
            synchronized (this) {
                if (running > 0)
                    added.add(index);
                // While list is null a match is kept only in added, and only if a filtering runs;
                // an index not past the last entry is already listed.
                if (list == null || !list.isEmpty() && index <= list.get(list.size() - 1))
                    return;
                idx = list.size();
                list.add(index);
            }
            log("added item at " + idx);
            notifyItemAdded(idx, item);
        }
    }

    public void onCleared() {
        synchronized (this) {
            if (list != null)
                list.clear();
            added.clear();
            // A clear during a running filtering marks its result as out of date.
            stale = running > 0;
        }
        notifyCleared();
    }

    public void onReady() {
        filterParent();
    }
}
