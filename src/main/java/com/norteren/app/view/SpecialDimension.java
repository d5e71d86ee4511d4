/*
 * A choice action typed as a DimensionSource whose getIntRef and getValue both throw.
 */
package com.norteren.app.view;

import com.norteren.app.ChoiceAction;
import com.norteren.app.DimensionSource;

public class SpecialDimension extends ChoiceAction implements DimensionSource {

	@Override
	public int getIntRef() {
		throw new AppError("Unsupported operation");
	}

	@Override
	public float getValue() {
		throw new AppError("Unsupported operation");
	}

}
