/*
 * Declares a contract for saving an object's state to a String and restoring it.
 */
package com.norteren.ab.easy;

public interface Persistable {
    void restoreFromString(String content);
    String persistToString();
}
