/*
 * Subtype of SwipeRefreshLayout adding no fields or behaviour of its own.
 */
package com.norteren.app;

public class SwipeRefreshReload extends SwipeRefreshLayout {
}
