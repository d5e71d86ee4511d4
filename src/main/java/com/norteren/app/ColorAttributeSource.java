/*
 * Narrows DrawableOrColorAttributeSource to color sources and adds no methods.
 */
package com.norteren.app;

public interface ColorAttributeSource extends DrawableOrColorAttributeSource {
}
