/*
 * Marker combining AttributeSource and Action for attributes supplying a string.
 */
package com.norteren.app;

public interface StringAttributeSource extends AttributeSource, Action {}
