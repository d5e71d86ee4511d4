/*
 * A local variable that also keeps a DataType in its type field.
 */
package com.norteren.app.web_view;

import com.norteren.app.LocalVariable;

public class MethodParameter extends LocalVariable
{
	private DataType type;
}
