/*
 * Lets SetData push new data into an adapter that supports replacing it.
 */
package com.norteren.app.spinner;

public interface Updatable {
    void update(Object data);
}
