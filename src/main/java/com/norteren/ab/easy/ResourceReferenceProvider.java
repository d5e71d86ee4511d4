/*
 * Contract for objects that supply a resource reference as a String.
 */
package com.norteren.ab.easy;

public interface ResourceReferenceProvider {
    public String getReference();
}
