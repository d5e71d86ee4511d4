/*
 * Calls a public no-argument method, named by method, on the feature node found under the name in
 * feature. The return value becomes the scope result while onReturn runs, and it is also the value
 * returned.
 */
package com.norteren.app;

import android.util.Log;

import com.norteren.ab.easy.Scope;

public class InvokeMethod extends AppObject implements Action {
	private StringValue feature, method;
	private List parameters;
	private Action onReturn;

	public Object execute(Scope scope) {
		if (feature == null)
			throw new AppError("Missing field", "feature");
		if (method == null)
			throw new AppError("Missing field", "method");
		CommonNode theFeature = easy.findFeature(feature.getString());
		if (theFeature == null)
			throw new AppError("Feature not found: " + feature, "feature");
		try {
			// getMethod gets no parameter types, so only a no-argument method of that name can
			// match.
			Object result = theFeature.getClass().getMethod(method.getString()).invoke(theFeature);
			scope.putResult(result);
			easy.execute(onReturn, scope);
			// The result is stored again because onReturn may have overwritten the scope result.
			scope.putResult(result);
			return result;
		} catch (Exception ex) {
			Log.e("InvokeMethod", "error", ex);
			throw new AppError(ex);
		}
	}
}
