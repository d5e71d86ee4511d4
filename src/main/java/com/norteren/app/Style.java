/*
 * Style named "@style/_gen" plus its node id. getIntRef resolves that name as type style, and
 * execute stores the resulting id as the scope result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class Style extends AttrFieldsObject implements StyleSource {
    
    public Object execute(Scope scope) {
        scope.putResult(getIntRef());
        return scope.result();
    }
    
    public String getAttributeValue() {
        return "@style/_gen" + getNodeId();
    }
    
    public int getIntRef() {
        return easy.getIntRef(getAttributeValue(), "style");
    }
    
    private StyleSource parent;
    private List customAttributes;
}
