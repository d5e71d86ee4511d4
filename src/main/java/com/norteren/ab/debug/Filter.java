package com.norteren.ab.debug;

/**
 * Decides per item: true when the given string matches and is kept.
 */
public interface Filter {
    boolean matches(String item);
}
