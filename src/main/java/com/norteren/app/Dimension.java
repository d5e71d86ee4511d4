/*
 * A dimension resource generated under the name "_gen" plus its node id. It is resolved through
 * the app's "dimen" resources and read as a pixel value by Resources.getDimension.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class Dimension extends AppObject implements Action,DimensionSource {

    private DoubleValue value;

    private DimensionUnit unit;

    @Override
    public Object execute(Scope scope) {
        scope.putResult(getValue());
        return scope.result();
    }

    @Override
    public int getIntRef() {
        return easy.getIntRef(getAttributeValue(), "dimen");
    }

    @Override
    public float getValue() {
        return easy.resources.getDimension(getIntRef());
    }

    @Override
    public String getAttributeValue() {
        // For example, node id 7 gives "@dimen/_gen7".
        return "@dimen/_gen" + getNodeId();
    }
}
