/*
 * Contract for objects that report their name as a String.
 */
package com.norteren.ab.easy;

public interface Named {
    String getName();
}
