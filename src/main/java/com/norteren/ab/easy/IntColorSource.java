/*
 * Supplies a color for a given Scope, boxed so an implementation can answer null.
 */
package com.norteren.ab.easy;

public interface IntColorSource {
    Integer getIntColor(Scope scope);
}
