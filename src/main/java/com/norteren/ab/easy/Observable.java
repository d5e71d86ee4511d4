package com.norteren.ab.easy;

/**
 * Registration contract that pairs an Observer with a Scope, both when observing and when
 * unobserving.
 */
public interface Observable {
    void observe(Observer observer, Scope scope);
    void unobserve(Observer observer, Scope scope);
}
