/*
 * Colour state list whose generated resource is named "_gen" plus its integer id, referenced as
 * @color/ that name; id 7 gives @color/_gen7.
 */
package com.norteren.app;

import com.norteren.ab.easy.ResourceReferenceProvider;

public class StateListColor extends AppObject implements DirectColorSource, ResourceReferenceProvider {
    public String getResourceName() {
        return "_gen" + getIntId();
    }
    public String getReference() {
        return "@color/" + getResourceName();
    }
    public String getAttributeValue() {
        return getReference();
    }
    private ColorSelectorList items;
}
