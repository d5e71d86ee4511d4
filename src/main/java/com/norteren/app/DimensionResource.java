/*
 * A resource entry holding one dimension source.
 */
package com.norteren.app;

public class DimensionResource extends Resource {
    private DimensionSource dimension;

}
