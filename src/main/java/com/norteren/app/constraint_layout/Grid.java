/*
 * Virtual layout holding only integer column and row counts.
 */
package com.norteren.app.constraint_layout;

import com.norteren.app.IntegerValue;

public class Grid extends VirtualLayout
{
    private IntegerValue columns;
    private IntegerValue rows;
}
