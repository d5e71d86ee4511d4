/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.norteren.app;

public interface ViewSource {

}
