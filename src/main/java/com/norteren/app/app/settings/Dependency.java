/*
 * An AppObject holding a single string value, name, with no methods.
 */
package com.norteren.app.app.settings;

import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

public class Dependency extends AppObject {
	private StringValue name;
}
