/*
 * Supplies an attribute value as a string for any implementing node.
 */
package com.norteren.app;

public interface AttributeSource
{
  String getAttributeValue();
}
