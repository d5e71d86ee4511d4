/*
 * A single process-wide static HashMap from names to values.
 */
package com.norteren.ab.easy;

import java.util.HashMap;

public class SharedData {
    public static final HashMap<String,Object> data =
            new HashMap<>();
}
