/*
 * Holds one declared interface method; execute runs only the body action, in the scope it is
 * given.
 */
package com.norteren.app.web_view;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.List;
import com.norteren.app.StringValue;

public class InterfaceMethod extends AppObject
{
	private StringValue name;
	private List parameters;
	private DataType returnType;
	private Action body;

	void execute(Scope scope)
	{
		executeBoxed("body", body, scope);
	}

}
