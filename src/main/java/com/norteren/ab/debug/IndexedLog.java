/*
 * Stores a list of lines in three files kept in step: the .txt file holds the text with each line
 * ended by a newline, the .index file one 8-byte offset per line into it, and the .search file one
 * 8-byte mask per line from SearchMask. Item i's offset sits at byte 8*i of the index, so the
 * count is the index length divided by 8. addItem appends to all three under one lock and then
 * notifies observers; SearchIterator uses the masks to skip lines before comparing text.
 */
package com.norteren.ab.debug;

import android.content.Context;
import android.util.Log;

import com.norteren.ab.IOUtils;
import com.norteren.ab.TheApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A list of strings in a file.
 * Uses an index file to locate items in the log file.
 */
public class IndexedLog extends LogEntries
        implements LogSink, Searchable {

    private final Object lock = new Object();
    private final File dataFile;
    private final File indexFile;
    private final File searchFile;
    private final boolean logging;

    /**
     * Creates a new log.
     *
     * @param folder  a {@link File} pointing to the local folder
     *                containing logs.
     * @param baseName the base name of the files with the data
     *                (the name without directory and filename extension)
     *                ".txt", ".index" and ".search" files containing the indexed log entries
     *                will be created if needed in "folder"
     */
    public IndexedLog(File folder, String baseName, boolean logging) {
        this.logging = logging;
        folder.mkdirs();
        dataFile = new File(folder, baseName + ".txt");
        indexFile = new File(folder, baseName + ".index");
        searchFile = new File(folder, baseName + ".search");
        // If any of the three files is absent, all are deleted so that offsets, masks and text
        // start again in step.
        if (!dataFile.isFile() || !indexFile.isFile() || !searchFile.isFile())
            deleteAll();
        log("Constructor done");
    }

    private void log(String msg) {
        if (!logging)
            return;
        try {
            Context ctx = TheApplication.getAppContext();
            File logFile = new File(
                    ctx.getExternalFilesDir(null),
                    "log-i.txt"
            );
            IOUtils.append(logFile, msg + "\n");
        } catch (IOException ex) {
        }
    }

    private void deleteAll() {
        dataFile.delete();
        indexFile.delete();
        searchFile.delete();
    }

    public boolean isReady() {
        // Always ready, so each registerObserver call sends onReady at once and a FilteredLog over
        // this log starts filtering when created.
        return true;
    }

    /**
     * Deletes the items from this log.
     */
    public void clear() {
        synchronized (lock) {
            // Deleting the files is enough: File.length of a missing file is 0, so the count
            // becomes 0 and the next addItem creates the files anew.
            deleteAll();
        }
        notifyCleared();
    }

    /**
     * Adds an item to the end of this log. Expects that it does
     * not contain a newline.
     */
    public void addItem(String item) {
        int count = -1;
        synchronized (lock) {
            log("add: <<" + item + ">>");
            // The new line starts at the current data length, e.g. 0 for the first line and 6
            // after adding hello plus its newline.
            long offset = dataFile.isFile() ? dataFile.length() : 0;
            log("add: pos=" + offset);
            try {
                IOUtils.append(dataFile, item + "\n");
                // Read before the index entry is written, so it is the new item's index: with 24
                // index bytes, three items exist and this one is number 3.
                count = (int) (indexFile.length() / 8);
                try (DataOutputStream dos =
                             new DataOutputStream(
                                     new FileOutputStream(indexFile, true))) {
                    dos.writeLong(offset);
                    log("add: index file write, size=" + indexFile.length());
                }
                long mask = SearchMask.calculateMask(item.toLowerCase());
                log("add: mask=" + String.format("%016X",mask));
                try (DataOutputStream dos =
                             new DataOutputStream(
                                     new FileOutputStream(searchFile, true))) {
                    dos.writeLong(mask);
                    log("add: search file write, size=" + searchFile.length());
                }
            } catch (IOException ex) {
                log("error: " + ex);
            }
        }
        // Observers are notified after the lock is released, and only once count has been set.
        if (count >= 0)
            notifyItemAdded(count, item);
    }

    public String getItem(int index) {
        synchronized (lock) {
            log("get: index=" + index);
            long count = indexFile.length() / 8;
            log("get: size=" + count);
            if (index >= count)
                return null;
            try (RandomAccessFile iraf = new RandomAccessFile(indexFile, "r")) {
                iraf.seek(index * 8L);
                long offset = iraf.readLong();
                // An item ends at the next item's offset, or at the data length for the last one;
                // e.g. offsets 0 and 6 give item 0 six bytes.
                long nextOffset = (index + 1 < count) ?
                        iraf.readLong() : dataFile.length();
                // The length includes the newline added by addItem, so the returned text ends with
                // it.
                int length = (int) (nextOffset - offset);
                log("get: offset=" + offset + ", nextOffset=" + nextOffset +
                        ", length=" + length);
                try (RandomAccessFile draf = new RandomAccessFile(dataFile, "r")) {
                    draf.seek(offset);
                    byte[] b = new byte[length];
                    draf.readFully(b);
                    String s = new String(b);
                    log("get: returning <<" + s + ">>");
                    return s;
                }
            } catch (IOException ex) {
                log("error: " + ex);
                return null;
            }
        }
    }

    public int getCount() {
        synchronized (lock) {
            return (int) (indexFile.length() / 8);
        }
    }

    public void close() {
    }

    public Searchable.Iterator search(String query) throws IOException {
        return new SearchIterator(query);
    }

    /**
     * Yields the indices of matching items in ascending order; it sees only items present when it
     * was created, since the sizes and data bytes are taken in the constructor.
     */
    public class SearchIterator implements Searchable.Iterator {

        private int index = -1;
        private String query;
        private byte[] queryB;
        private long queryMask;
        long indexSize;
        long dataSize;
        private DataInputStream dis;
        private RandomAccessFile indexF;
        private RandomAccessFile dataF;
        private boolean nextReady;
        private boolean eof;
        byte[] data;
        private boolean err;
        private int skipped;
        private int checked;
        private boolean singleChar;

        SearchIterator(String query) throws IOException {
            this.query = query.toLowerCase();
            queryB = this.query.getBytes();
            queryMask = SearchMask.calculateMask(this.query);
            // For a one-character query with a positive mask, the mask test alone accepts a line
            // and its text is not read.
            if (this.query.length() == 1 && queryMask > 0)
                singleChar = true;
            dis = new DataInputStream(new FileInputStream(searchFile));
            indexF = new RandomAccessFile(indexFile, "r");
            dataF = new RandomAccessFile(dataFile, "r");
            indexSize = indexFile.length();
            dataSize = dataFile.length();
            // The whole data file is read into memory here, and lines are compared from this copy.
            data = new byte[(int) dataSize];
            dataF.readFully(data);
            log("SearchIterator query=" + this.query + ", queryMask=" +
                    String.format("%016X",queryMask));
        }

        private void findNext() throws IOException {
            nextReady = false;
            try {
                while (true) {
                    ++index;
                    if (index * 8 >= indexSize)
                        throw new EOFException();
                    // Masks are read in order, one per index step, so the stream stays aligned
                    // with index.
                    long mask = dis.readLong();
                    // A line is checked in full only if its mask has every bit of the query's
                    // mask; others are skipped unread.
                    if ((queryMask & mask) == queryMask) {
                        if (singleChar) {
                            nextReady = true;
                            return;
                        }
                        ++checked;
                        indexF.seek(index * 8);
                        int offset = (int) indexF.readLong();
                        int nextOffset = (int) (((index + 1) * 8 < indexSize) ? indexF.readLong() : dataSize);
                        if (containsQueryIgnoringCase(offset, nextOffset)) {
                            nextReady = true;
                            return;
                        }
                    }
                }
            } catch (EOFException ex) {
                // Reaching the end, past the index size or at the end of the search file, sets eof
                // so later calls stop searching.
                eof = true;
                Log.i("IndexedLog", "checked=" + checked + ", total=" + index);
            }
        }

        private boolean containsQuery(byte[] d) {
            byte b = queryB[0];
            for (int i = 0; i < d.length - queryB.length; i++) {
                if (d[i] != b)
                    continue;
                boolean mismatch = false;
                for (int j = 1; j < queryB.length; j++)
                    if (d[i + j] != queryB[j]) {
                        mismatch = true;
                        break;
                    }
                if (!mismatch)
                    return true;
            }
            return false;
        }

        private boolean containsQuery(int offset, int nextOffset) {
            byte b = queryB[0];
            for (int i = offset; i < nextOffset; i++) {
                if (data[i] != b)
                    continue;
                boolean mismatch = false;
                for (int j = 1; j < queryB.length; j++)
                    if (data[i + j] != queryB[j]) {
                        mismatch = true;
                        break;
                    }
                if (!mismatch)
                    return true;
            }
            return false;
        }

        private boolean containsQueryIgnoringCase(int offset, int nextOffset) {
            // The line is decoded and lowercased and the query was lowercased in the constructor,
            // so case is ignored on both sides.
            String d = new String(data, offset, nextOffset - offset);
            d = d.toLowerCase();
            return d.contains(query);
        }

        /**
         * Repeated calls without next find nothing new; the pending match stays until next
         * consumes it.
         */
        public boolean hasNext() throws IOException {
            log("hasNext start: nextReady=" + nextReady + ", eof=" + eof + ", index=" + index);
            if (!nextReady && !eof)
                findNext();
            log("hasNext end: nextReady=" + nextReady + ", eof=" + eof + ", index=" + index);
            return nextReady;
        }

        public int next() throws IOException {
            if (!hasNext())
                throw new EOFException();
            // Clearing the flag makes the following hasNext search past this index.
            nextReady = false;
            return index;
        }

        /**
         * Closes the three files opened by the constructor; FilteredLog uses the iterator in
         * try-with-resources.
         */
        public void close() throws IOException {
            dis.close();
            indexF.close();
            dataF.close();
        }
    }
}
