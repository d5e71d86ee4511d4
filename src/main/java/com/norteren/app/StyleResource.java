/*
 * Resource wrapping a single Style definition, with no methods of its own.
 */
package com.norteren.app;

public class StyleResource extends Resource {
    private Style style;
}
