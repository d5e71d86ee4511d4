/*
 * Implemented by anything that can supply the Easy instance it works with.
 */
package com.norteren.ab.easy;

public interface EasyInstanceSource {
    public Easy getEasy();
}
