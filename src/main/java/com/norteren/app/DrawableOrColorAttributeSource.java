/*
 * An attribute source type shared by drawable sources; it adds no members.
 */
package com.norteren.app;

public interface DrawableOrColorAttributeSource extends AttributeSource {
}
