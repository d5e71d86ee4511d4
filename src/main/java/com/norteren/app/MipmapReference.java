/*
 * A resource reference that can also be used wherever a mipmap source is accepted.
 */
package com.norteren.app;

public class MipmapReference extends ResourceReference implements MipmapSource {
}
