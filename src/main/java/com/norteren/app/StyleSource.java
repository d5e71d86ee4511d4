/*
 * Marker combining AttributeSource and Action for values that supply a style.
 */
package com.norteren.app;

public interface StyleSource extends AttributeSource, Action {}
