/*
 * Resource holding a single string value field, with no methods of its own.
 */
package com.norteren.app;

public class StringResource extends Resource {
    private StringValue value;
}
