/*
 * Builds a JavaScript interface object by instantiating a class whose name comes from the app
 * package and this node's id, passing itself to the constructor. execute(index, scope) runs the
 * method at that position in methods. initContext enters a script context on the calling thread
 * when none is active.
 */
package com.norteren.app.web_view;

import com.norteren.ab.easy.Scope;
import com.norteren.ab.easy.TheContext;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.List;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.Context;

public class InterfaceObject extends AppObject implements Action
{
	private List methods;

		@Override
		public Object execute(Scope scope)
		{
				// For example, package p and node id 7 give the class name p.WebViewInterface_7.
				String clsName = easy.context.getPackageName() + ".WebViewInterface_" + getNodeId();
				try {
						// Uses the first public constructor, which must accept this object; each
						// reflection failure is wrapped in an AppError.
						Object o = Class.forName(clsName).getConstructors()[0].newInstance(this);
						scope.putResult(o);
						return scope.result();
				} catch (ClassNotFoundException e) {
						throw new AppError(e);
				} catch (InvocationTargetException e) {
						throw new AppError(e);
				} catch (IllegalAccessException e) {
						throw new AppError(e);
				} catch (InstantiationException e) {
						throw new AppError(e);
				}
		}

		public void execute(int index, Scope scope)
		{
			// index is a position in methods, and the element there must be an InterfaceMethod or
			// the cast fails.
			InterfaceMethod method = (InterfaceMethod) methods.get(index);
			method.execute(scope);
		}

		//Makes sure a script context is entered on the current thread
		public void initContext()
		{
			if (Context.getCurrentContext() == null)
				TheContext.enter();
		}
	}
