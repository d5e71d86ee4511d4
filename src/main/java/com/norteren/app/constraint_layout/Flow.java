/*
 * Virtual layout that only stores settings: chain styles and biases in first, plain and last
 * variants for each axis, gaps as dimension sources, horizontal and vertical alignment, a wrap
 * mode, and the maximum number of elements per wrap.
 */
package com.norteren.app.constraint_layout;

import com.norteren.app.DimensionSource;
import com.norteren.app.DoubleValue;
import com.norteren.app.IntegerValue;

public class Flow extends VirtualLayout
{
    private ChainStyle firstHorizontalStyle;
    private ChainStyle horizontalStyle;
    private ChainStyle lastHorizontalStyle;
    private ChainStyle firstVerticalStyle;
    private ChainStyle verticalStyle;
    private ChainStyle lastVerticalStyle;
    /**
     * Biases are DoubleValue nodes, unlike the Choice-typed styles above.
     */
    private DoubleValue firstHorizontalBias;
    private DoubleValue horizontalBias;
    private DoubleValue lastHorizontalBias;
    private DoubleValue firstVerticalBias;
    private DoubleValue verticalBias;
    private DoubleValue lastVerticalBias;
    private DimensionSource horizontalGap;
    private DimensionSource verticalGap;
    private HorizontalAlign horizontalAlign;
    private VerticalAlign verticalAlign;
    private WrapMode wrapMode;
    private IntegerValue maxElementsWrap;
}
