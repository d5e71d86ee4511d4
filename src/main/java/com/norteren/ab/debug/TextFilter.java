/*
 * Matches items that contain the query as a substring, ignoring case by lowercasing both sides in
 * the default locale.
 */
package com.norteren.ab.debug;

public class TextFilter
        implements  Filter {
    public TextFilter(String query) {
        this.query = query.toLowerCase(); }
    private final String query;

    @Override public boolean matches(String item) {
        return item.toLowerCase().contains(query); }
}
