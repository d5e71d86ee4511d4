/*
 * Abstract AdapterView subtype that adds no members of its own.
 */
package com.norteren.app;

public abstract class AbsListView extends com.norteren.app.AdapterView {

}
