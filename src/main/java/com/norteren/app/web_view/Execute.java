/*
 * Runs a script's text in a resolved WebView, first applying literal text replacements from a map,
 * and passes the string result to onResult. Evaluation is posted to the view's thread, so execute
 * returns the current scope result before the script has run. onResult runs later, in a child
 * scope of the caller's scope, with the value under result.
 */
package com.norteren.app.web_view;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.Script;

import org.mozilla.javascript.Scriptable;

public class Execute extends AppObject implements Action
{
	private Action webView;
	private Script code;
	private Action onResult;
	private Action replacements;

	@Override
	public Object execute(Scope scope)
	{
		View view = evalToView(webView, scope);
		if (view == null)
			throw new AppError("The view not found: " + webView, "webView");
		String theCode = code.getText();
		// Each string key is replaced literally, everywhere in the code, by its string value, in
		// the order of getIds. For example, the key %N% with the value 3 turns f(%N%) into f(3).
		// Non-string keys or values are skipped, and a map that is not Scriptable is an error.
		if (replacements != null) {
			Object map = executeIfAction(replacements, scope);
			if (map instanceof Scriptable) {
				Scriptable s = (Scriptable) map;
				Object[] ids = s.getIds();
				for (int i = 0; i < ids.length; i++) {
					Object key = ids[i];
					if (key instanceof String) {
						Object value = s.get((String) key, s);
						if (value instanceof String) {
							theCode = theCode.replace((String) key, (String) value);
							if (debug())
								debug("Execute", "Replaced " + key + " with " + value);
						} else {
							if (debug())
								debug("The value for key " + key + " is not a string, ignoring: " + value);
						}
					} else {
						if (debug())
							debug("The key is not a string, ignoring: " + key);
					}
				}
			} else
				throw new AppError("replacement field evaluated to wrong type: " + typeOf(map));
		}
		// The code is copied into a final local so the posted lambda can capture it.
		String theFinalCode = theCode;
		if (view instanceof WebView) {
			final WebView wv = (WebView) view;
			wv.post(() -> {
				if (debug())
					debug("Executing");
				wv.evaluateJavascript(theFinalCode, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						if (debug())
							debug("Returned value: " + value);
						if (onResult != null) {
							Scope theScope = makeNewScope(scope);
							theScope.put("result", value);
							executeBoxed("onResult", onResult, theScope);
						}
					}
				});
			}); // post
			return scope.result();
		}
		// A view that resolves but is not a WebView fails only after the replacements have been
		// applied.
		throw new AppError("The view is not a WebView", "webView");
	}
}
