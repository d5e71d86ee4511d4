/*
 * Connects a SearchView to page script. The constructor registers the object as all four
 * listeners, and each callback builds a JSON payload with at most one key and passes it to
 * JSActivity.fireEvent under the prefixed event name. Submitted queries are also stored in
 * SearchSuggestionAdapter's recent list, which feeds the suggestions the view offers later.
 */
package com.norteren.ab;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SearchView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installs the listeners of a SearchView and fires each of its events to the page as
 * name + "." + event, for example "SearchView.queryTextSubmit". Installing replaces any listeners
 * the SearchView had. Every listener returns false, so the SearchView keeps its default behaviour,
 * except a suggestion click, which submits the suggested query.
 */
public class SearchEvents implements SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener, SearchView.OnCloseListener, View.OnClickListener {

    private final JSActivity jsActivity;
    /**
     * The prefix for event names, so the page can tell several search views apart.
     */
    private final String name;
    private final SearchView searchView;

    public SearchEvents(JSActivity jsActivity, String name, SearchView searchView) {
        this.jsActivity = jsActivity;
        this.name = name;
        this.searchView = searchView;
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnSearchClickListener(this);
    }

    /**
     * A null key sends an empty object "{}", as close and searchClick do; a failed put also leaves
     * the object empty.
     */
    private void fire(String event, String key, Object value) {
        JSONObject jo = new JSONObject();
        try {
            if (key != null)
                jo.put(key, value);
        } catch (JSONException ex) {
        }
        jsActivity.fireEvent(name + "." + event, jo.toString());
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Blank queries are dropped by addRecentQuery, but the event still fires for them.
        SearchSuggestionAdapter.addRecentQuery(query);
        fire("queryTextSubmit", "query", query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        fire("queryTextChange", "newText", newText);
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        fire("suggestionSelect", "position", position);
        return false;
    }

    // The suggestion's text is submitted as the query, which also fires "queryTextSubmit".
    @Override
    public boolean onSuggestionClick(int position) {
        fire("suggestionClick", "position", position);
        CursorAdapter adapter = searchView.getSuggestionsAdapter();
        // With no adapter, no cursor or a position past the end, nothing is submitted and false is
        // returned.
        Cursor cursor = adapter == null ? null : adapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            CharSequence query = adapter.convertToString(cursor);
            if (query != null) {
                // Submitting runs onQueryTextSubmit, so the chosen suggestion moves to the front
                // of the recent list; returning true stops the view's own click handling.
                searchView.setQuery(query, true);
                return true;
            }
        }
        Log.w("SearchEvents", "No suggestion at position " + position);
        return false;
    }

    @Override
    public boolean onClose() {
        fire("close", null, null);
        return false;
    }

    // Called when the search icon is clicked to open the SearchView.
    @Override
    public void onClick(View v) {
        fire("searchClick", null, null);
    }
}
