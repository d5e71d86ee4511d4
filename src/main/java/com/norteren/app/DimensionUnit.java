/*
 * A choice whose getValue returns its string form.
 */
package com.norteren.app;

public class DimensionUnit extends Choice {
    public String getValue(){
        return super.toString();
    }
}
