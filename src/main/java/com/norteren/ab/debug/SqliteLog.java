/*
 * Stores log lines as rows of a single-column SQLite table, one database file per log name, and
 * serves them by position to LogEntries observers. The row count is read once at construction and
 * then tracked in memory, raised on each successful insert and zeroed on clear, with observers
 * notified of each. filter returns a live view that runs a LIKE query, holds its cursor, and
 * reruns the query whenever this log reports an addition or a clear. While logging is true,
 * diagnostic lines go to log-sq.txt in the app's external files directory.
 */
package com.norteren.ab.debug;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norteren.ab.IOUtils;
import com.norteren.ab.TheApplication;

import java.io.File;
import java.io.IOException;

public class SqliteLog
        extends LogEntries
        implements LogSink, Filterable {
    /**
     * Each diagnostic line is prefixed with the database name; an IOException from the append is
     * swallowed, so diagnostics cannot interrupt logging.
     */
    private void log(String text) {
        if(logging) try {
            IOUtils.append(
                    new File(TheApplication.getAppContext().getExternalFilesDir(null),
                            "log-sq.txt"), dbName + ": " + text + "\n"); }
        catch(IOException ioe) {} }
    private boolean logging  = true;

    /**
     * The table is emptied and total zeroed before notifyCleared, so observers that query or call
     * getCount in response see the empty state.
     */
    @Override public void clear() {
        helper.clear();
        total = 0;
        notifyCleared(); }

    /**
     * Returns the cached count instead of querying, so it only reflects rows present at
     * construction plus those added through addItem.
     */
    @Override public int getCount() { return total; }
    private int getCountFromDB() {
        int result = 0;
        try(Cursor cursor = helper.getReadableDatabase().
                rawQuery("SELECT count(*) FROM log", null)) {
            // count(*) returns a single row; result stays 0 only if the cursor has no row.
            if(cursor.moveToFirst()) result = cursor.getInt(0); }
        log("total count: " + result);
        return result; }

    /**
     * Fetches the row at a zero-based position in insertion order through OFFSET, e.g. position 0
     * gives the first row; a position past the end leaves result null.
     */
    @Override public String getItem(int position) {
        String result = null;
        String[] args = new String[1];
        args[0] = String.valueOf(position);
        try(Cursor cursor = helper.getReadableDatabase().
                rawQuery("SELECT rowid, text FROM log "+
                                "ORDER BY rowid LIMIT 1 OFFSET ?", args)) {
            if(cursor.moveToFirst()) result = cursor.getString(1); }
        return result; }

    @Override public boolean isReady() { return true; }
    @Override public void close() {
        helper.close(); }

    /**
     * total has to be read here, after the helper exists, because getCount never queries the
     * database.
     */
    public SqliteLog(Context context, String name) {
         dbName = name;
        helper = new Helper(context, name);
        total = getCountFromDB(); }
    private final String dbName;

    private Helper helper;

    private int total = 0;
    @Override public void addItem(String text) {
        // Gets the data repository in write mode
        SQLiteDatabase db = helper.getWritableDatabase();

// Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("text", text);

// Insert the new row
        if(db.insert("log", null, values) == -1) return;
        // index is the new row's zero-based position: with 5 rows stored the item gets index 5 and
        // total becomes 6.
        int index = total++;
        log("Item added, total=" + total);
        notifyItemAdded(index, text); }

    /**
     * Each call opens a new cursor and registers a new observer on this log; closing the returned
     * view releases both.
     */
    @Override public LogEntries filter(String text) {
        return new CursorLogEntries(text); }

    /**
     * A filtered view whose count and items come from its own cursor, not from the parent's cached
     * total.
     */
    private class CursorLogEntries
            extends LogEntries
            implements LogEntries.Observer {
        CursorLogEntries(String text) {
            this.text = text;
            doFiltering();
            SqliteLog.this.registerObserver(this); }
        private final String text;
        @Override public void clear() {
            // Clears the whole parent log, not only the matching rows, then notifies this view's
            // own observers.
            SqliteLog.this.clear();
            notifyCleared(); }

        private Cursor cursor;
        @Override public int getCount() {
            // Gives 0 before a cursor exists or after the view has been closed.
            if(cursor == null || cursor.isClosed()) {
                return 0; }
            else {
                long time1 = System.currentTimeMillis();
                int count = cursor.getCount();
                long time2 = System.currentTimeMillis();
                log("count: " + count + ", time=" + (time2 - time1));
                return count; } }

        @Override public String getItem(int position) {
            if(cursor == null || cursor.isClosed()) {
                return null; }
            else {
                long time1 = System.currentTimeMillis();
                cursor.moveToPosition(position);
                // Column 0 is text, the only column the filter query selects.
                String result = cursor.getString(0);
                long time2 = System.currentTimeMillis();
                log("item " + position + ", time=" + (time2 - time1));
                return result; }
        }
        @Override public boolean isReady() { return true; }

        @Override public void close() {
            cursor.close();
            // After this the view no longer reruns its query on additions, getCount returns 0 and
            // getItem returns null.
            SqliteLog.this.unregisterObserver(this); }

        /**
         * Every addition reruns the full LIKE query, whatever the new line contains.
         */
        @Override public void onItemAdded(int index, String item) {
            log("onItemAdded " + index);
            doFiltering(); }
        @Override public void onCleared() {
            doFiltering(); }
        @Override public void onReady() {}

        /**
         * The new cursor is assigned before the old one is closed, so cursor never refers to a
         * closed cursor between the two steps.
         */
        private void doFiltering() {
            int cursorCount = 0;
            if(cursor != null) cursorCount = cursor.getCount();
            log("doFiltering " + text + ", old count=" + cursorCount);
            String[] args = new String[1];
            // The % on both sides matches rows containing text anywhere, e.g. "err" matches
            // "E/Error: x" since SQLite LIKE ignores ASCII case by default; a % or _ inside text
            // also acts as a wildcard.
            args[0] = "%" + text + "%";
            String query = "SELECT text FROM log"
                    + " WHERE text LIKE ? ORDER BY rowid ASC";
            Cursor newCursor = helper.getReadableDatabase().rawQuery(query, args);
            if(newCursor == null) log("New cursor is null!!!");
            Cursor oldCursor = cursor;
            cursor = newCursor;
            if(oldCursor == null) log("Old cursor is null (it is ok)");
            if (oldCursor != null) oldCursor.close();
            int newCount = cursor.getCount();
            log("new count=" + newCount);
            // lastModified changes only when the match count differs, e.g. 3 matches before and 4
            // after.
            if(cursorCount != newCount) {
                long oldLm = getLastModified();
                updateLastModified();
                long newLm = getLastModified();
                log("Updated lastModified, old=" + oldLm + ", new=" + newLm); } } }

    /**
     * Opens the file name plus ".db" at schema version 1; onUpgrade discards every row by dropping
     * and recreating the table.
     */
    private static class Helper extends SQLiteOpenHelper {
        private static final String SQL_CREATE =
                "CREATE TABLE log ( " +
                        "text TEXT" +
                        " )";

        private static final String SQL_DELETE =
                "DROP TABLE IF EXISTS log";

        Helper(Context context, String name) {
            super(context, name + ".db", null, DATABASE_VERSION); }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE); }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(SQL_DELETE);
            onCreate(db); }

        /**
         * Dropping and recreating empties the table and restarts rowids without changing the
         * schema.
         */
        private void clear() {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(SQL_DELETE);
            db.execSQL(SQL_CREATE);
        }

        public static final int DATABASE_VERSION = 1; }
}
