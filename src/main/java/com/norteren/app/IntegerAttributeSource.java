/*
 * Combines AttributeSource and Action in one type, adding no methods.
 */
package com.norteren.app;

public interface IntegerAttributeSource extends AttributeSource, Action {
}
