/*
 * A mipmap source, usable anywhere a drawable attribute source is expected.
 */
package com.norteren.app;

public interface MipmapSource extends DrawableAttributeSource {
}
