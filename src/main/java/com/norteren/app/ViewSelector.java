/*
 * FrameLayout node kind that adds no behavior of its own.
 */
package com.norteren.app;

public class ViewSelector extends FrameLayout {

}
