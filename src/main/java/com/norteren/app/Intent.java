/*
 * Builds an android.content.Intent from this node's configured fields, evaluating each one in the
 * given scope and copying it onto the intent only when it is non-null. Action and category names
 * are normalized first. A leading dot puts the app's package in front, and a bare name is resolved
 * through the Intent constant of that name or given the standard Android prefix. Data and type are
 * combined, and class and package names set the component or restrict the package. Flags and
 * extras accept either their own node types or raw values, and execute stores the finished intent
 * as the scope result.
 */
package com.norteren.app;

import android.net.Uri;
import android.os.Bundle;

import com.norteren.ab.easy.Scope;
import com.norteren.app.intent.Extras;
import com.norteren.app.intent.Flags;

public class Intent extends AppObject implements Action {
	/**
	 * Each field is an Action evaluated on every call, so the same node can yield different
	 * intents in different scopes.
	 */
	private Action action, category, data, type, className, packageName, flags;
	private Extras extras;

	public android.content.Intent getIntent(Scope scope) {
		android.content.Intent result = new android.content.Intent();
		String theAction = null, theCategory = null;
		if (action != null) {
			theAction = evalToString(action, null, scope);
			if (theAction != null) {
				// The dot position picks the form: 0 means package-relative, -1 means a short
				// name, and any later position is treated as fully qualified and kept as is.
				int dotIndex = theAction.indexOf('.');
				if (dotIndex == 0) { // java intent like ".what.ever"
					theAction = easy.context.getPackageName() + theAction;
				} else if (dotIndex < 0) { // ACTION_VIEW or VIEW
					if (theAction.startsWith("ACTION_")) {
						try {
							// Reflection reads the public static String field of that name, so
							// "ACTION_VIEW" yields the framework's view action string.
							theAction = (String) android.content.Intent.class.getField(theAction).get(null);
						} catch (Throwable t) {
							// When no such field exists, the 7-character "ACTION_" prefix is
							// dropped and the standard prefix added, so "ACTION_FOO" becomes
							// "android.intent.action.FOO".
							theAction = "android.intent.action." + theAction.substring(7);
						}
					} else
						theAction = "android.intent.action." + theAction;
				}
				if (debug()) debug("action=" + theAction);
				result.setAction(theAction);
			}
		}
		if (category != null) {
			theCategory = evalToString(category, null, scope);
			if (theCategory != null) {
				int dotIndex = theCategory.indexOf('.');
				if (dotIndex == 0) { // package-relative category like ".what.ever"
					theCategory = easy.context.getPackageName() + theCategory;
				} else if (dotIndex < 0) { // CATEGORY_DEFAULT or DEFAULT
					if (theCategory.startsWith("CATEGORY_")) {
						try {
							// Same constant lookup as for actions, e.g. "CATEGORY_DEFAULT" becomes
							// the framework's default category string.
							theCategory = (String) android.content.Intent.class.getField(theCategory).get(null);
						} catch (Throwable t) {
							// "CATEGORY_" is 9 characters, so "CATEGORY_FOO" becomes
							// "android.intent.category.FOO".
							theCategory = "android.intent.category." + theCategory.substring(9);
						}
					} else
						theCategory = "android.intent.category." + theCategory;
				}
				if (debug()) debug("category=" + theCategory);
				result.addCategory(theCategory);
			}
		}
		Object theData = null;
		if (data != null) {
			// A Uri result is kept as is, and any other non-null result is turned into its string
			// and then parsed into a Uri below.
			theData = executeIfAction(data, scope);
			if ( !(theData instanceof Uri) && theData != null) {
				theData = theData.toString();
			}
		}
		if (theData instanceof String)
			theData = Uri.parse(theData.toString());
		Object theType = null;
		if (type != null)
			theType = evalToString(type, null, scope);
		// On Android, setData and setType each clear the other, so setDataAndType is needed when
		// both are present.
		if (theData instanceof Uri && theType != null)
			result.setDataAndType((Uri) theData, theType.toString());
		else if (theData instanceof Uri)
			result.setData((Uri) theData);
		else if (theType != null)
			result.setType(theType.toString());
		String theClassName = null;
		if (className != null)
			theClassName = evalToString(className, null, scope);
		String thePackageName = null;
		if (packageName != null) {
			thePackageName = evalToString(packageName, null, scope);
		}
		// "own" is a keyword standing for this app's own package.
		if ("own".equals(thePackageName))
			thePackageName = easy.context.getPackageName();
		if (theClassName != null) {
			// Without an explicit package, the component is resolved against the app's own
			// package.
			String classPackage = (thePackageName == null) ? easy.context.getPackageName() : thePackageName;
			// A class name without a dot is relative to the package, so "Main" in package
			// "com.example" becomes "com.example.Main".
			String qualifiedClassName = (theClassName.indexOf('.')<0) ? (classPackage + "." + theClassName) : theClassName;
			result.setClassName(classPackage, qualifiedClassName);
		}
		// A package alone restricts resolution to that package, and with a class name the package
		// is already part of the component set above.
		if (thePackageName != null && theClassName == null) {
			result.setPackage(thePackageName);
		}
		
		if (flags != null) {
			Object theFlags = executeIfAction(flags, scope);
			int intFlags;
			// A Flags node computes the int and a Number is used directly, while any other result,
			// including null, raises AppError.
			if (theFlags instanceof Flags)
				intFlags = ((Flags) theFlags).getFlags(scope);
			else if (theFlags instanceof Number)
				intFlags = ((Number) theFlags).intValue();
			else
				throw new AppError("Wrong type for flags: " + theFlags, "flags");
			// Zero means no flags, so setFlags is skipped.
			if (intFlags != 0)
				result.setFlags(intFlags);
		}
		if (extras != null) {
			Object theExtras = executeIfAction(extras, scope);
			// An Extras node fills the intent itself and a Bundle is merged, while a null result
			// is ignored and any other type is rejected.
			if (theExtras instanceof Extras)
				((Extras) theExtras).fillExtras(result, scope);
			else if (theExtras instanceof Bundle)
				result.putExtras((Bundle) theExtras);
			else if (theExtras != null)
				throw new AppError("Wrong type: " + theExtras.getClass().getName(), "extras");
		}
		// The URI_INTENT_SCHEME form dumps the whole intent as one string for the debug log.
		if (debug())
			debug("action=" + result.getAction() + "\ntoUri=" + result.toUri(android.content.Intent.URI_INTENT_SCHEME));
		return result;
	}

	public Object execute(Scope scope) {
		scope.putResult(getIntent(scope));
		return scope.result();
	}
}
