/*
 * Puts the major number of the current WebView package's versionName into the scope and returns it
 * as an int.
 */
package com.norteren.app.web_view;

import androidx.webkit.WebViewCompat;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Version extends AppObject implements Action
{
    @Override public Object execute(Scope scope)
    {
		// versionName needs a dot: without one, indexOf gives -1 and substring throws, and a
		// prefix that is not all digits makes parseInt throw.
		String version = WebViewCompat.getCurrentWebViewPackage(easy.context).versionName;
		// Major version: the part before the first dot
		int versionNumber = Integer.parseInt(version.substring(0, version.indexOf('.')));
		if (debug()) debug("Returning " + versionNumber);
		scope.putResult(versionNumber);
		return scope.result();
	}
}
