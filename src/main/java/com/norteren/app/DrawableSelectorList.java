/*
 * A List subtype for selector entries that adds no members.
 */
package com.norteren.app;

public class DrawableSelectorList extends List {
}
