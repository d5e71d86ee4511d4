/*
 * Attribute source that forwards the string value to its attr field. The float, int-reference and
 * execute forms all throw AppError, so only getAttributeValue is usable.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class AttributeReference extends AppObject implements AttributeSource,
        ColorAttributeSource, DrawableAttributeSource, DimensionSource, StyleSource {
	private StringValue attr;

	public String getAttributeValue() {
		return attr.getAttributeValue();
	}

	public float getValue() {
		throw new AppError("Not implemented");
	}

	public Object execute(Scope scope) {
		throw new AppError("Not implemented");
	}

	public int getIntRef() {
		throw new AppError("Not implemented");
	}
}
