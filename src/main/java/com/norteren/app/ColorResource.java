/*
 * A named resource that holds one color source.
 */
package com.norteren.app;

public class ColorResource extends Resource {

  private ColorAttributeSource color;
}
