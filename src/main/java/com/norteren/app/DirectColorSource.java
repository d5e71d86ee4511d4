/*
 * A color attribute source type that adds no members.
 */
package com.norteren.app;

public interface DirectColorSource extends ColorAttributeSource {
}
