/*
 * Abstract AdapterView subtype, likewise adding no members of its own.
 */
package com.norteren.app;

public abstract class AbsSpinner extends com.norteren.app.AdapterView {

}
