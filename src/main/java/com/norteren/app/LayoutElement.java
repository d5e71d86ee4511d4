/*
 * A base class for layout elements that derives view ids and generated layout references from the
 * node's id. Its execute does nothing and returns null.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public abstract class LayoutElement extends AttrFieldsObject 
implements LayoutSource, ViewSource, Action {
	private StringValue id;
	private List customAttributes;
	
	public String getReference() {
		return "@id/" + getViewId();
	}
	
	public Object execute(Scope scope) {
		return null;
	}

	public String getAttributeValue() {
		return "@layout/_gen" + getIntId();
	}
	
	public String getViewId() {
		if (id == null || id.isEmpty())
			return "_gen" + getIntId();
		return id.getString();
	}
	
}
