/*
 * Marker interface with no members, implemented by the three query classes.
 */
package com.norteren.app.app;

public interface Query {

}
