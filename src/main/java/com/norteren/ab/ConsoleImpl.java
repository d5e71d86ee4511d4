/*
 * Active console that stamps each JSON entry with its origin under the id key and appends the
 * entry's text to a SqliteLog named console; getLogEntries exposes that same log for reading.
 */
package com.norteren.ab;

import android.content.Context;

import com.norteren.ab.debug.LogEntries;
import com.norteren.ab.debug.SqliteLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsoleImpl extends Console {
    private final SqliteLog log;

    public ConsoleImpl(Context context) {
        this.log = new SqliteLog(context, "console");
    }

    @Override // com.norteren.ab.Console
    public boolean isActive() {
        return true;
    }

    @Override // com.norteren.ab.Console
    public void output(String origin, JSONObject j) {
        try {
            // If the put fails, the entry is still stored, only without its id.
            j.put("id", origin);
        } catch (JSONException e) {
        }
        this.log.addItem(j.toString());
    }

    public LogEntries getLogEntries() {
        return this.log;
    }
}
