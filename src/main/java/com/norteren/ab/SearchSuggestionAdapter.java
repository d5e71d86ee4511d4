/*
 * Keeps a process-wide list of the last ten non-blank queries and serves them to a SearchView as a
 * two-column MatrixCursor, filtered by prefix on each keystroke. The static list is guarded by its
 * own lock because it is written when a query is submitted and read from the filter's background
 * thread.
 */
package com.norteren.ab;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Suggests the recent queries of a SearchView, newest first, one row of layoutRes per query with
 * the text in textViewId. The queries are kept in memory for the process; SearchEvents adds each
 * submitted query.
 */
public class SearchSuggestionAdapter extends ResourceCursorAdapter {
    private static final int MAX_RECENT = 10;
    /**
     * CursorAdapter requires the _id column; column 1 holds the query text that bindView and
     * convertToString read.
     */
    private static final String[] COLUMNS = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1};
    private static final ArrayList<String> recentQueries = new ArrayList<String>();

    private final int textViewId;

    public SearchSuggestionAdapter(Context context, int layoutRes, int textViewId) {
        // Starts with all recent queries, since a null prefix matches every entry.
        super(context, layoutRes, makeCursor(null), 0);
        this.textViewId = textViewId;
    }

    /**
     * Moves query to the front of the recent queries; empty queries are ignored.
     */
    public static void addRecentQuery(String query) {
        if (query == null || query.trim().length() == 0)
            return;
        synchronized (recentQueries) {
            // Removing first keeps each query only once: submitting "cats" when the list is [dogs,
            // cats] gives [cats, dogs].
            recentQueries.remove(query);
            recentQueries.add(0, query);
            // Trims from the oldest end, so at most MAX_RECENT queries remain.
            while (recentQueries.size() > MAX_RECENT)
                recentQueries.remove(recentQueries.size() - 1);
        }
    }

    // The recent queries starting with prefix (ignoring case), or all of them for no prefix.
    private static Cursor makeCursor(CharSequence prefix) {
        // Lower-casing both sides makes the match ignore case: the prefix "Ca" matches both "cats"
        // and "CAR".
        String p = prefix == null ? "" : prefix.toString().toLowerCase();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        synchronized (recentQueries) {
            // Ids count only the matching rows, so they are positions in this cursor, not in the
            // list.
            int id = 0;
            for (String query : recentQueries) {
                if (query.toLowerCase().startsWith(p))
                    cursor.addRow(new Object[]{id++, query});
            }
        }
        return cursor;
    }

    // SearchView filters its suggestions through this as the user types.
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        return makeCursor(constraint);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv = (TextView) view.findViewById(textViewId);
        // If the row layout has no such view, the row is left without text.
        if (tv != null)
            tv.setText(cursor.getString(1));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(1);
    }
}
