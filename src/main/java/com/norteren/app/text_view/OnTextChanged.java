/*
 * When set up on a TextView, adds a TextWatcher whose onTextChanged callback runs this handler's
 * action in a new scope holding the view and the new text. Views that are not TextViews get no
 * listener.
 */
package com.norteren.app.text_view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.view.EventHandler;

/**
 * This event handler is run when the text is changed
 */
public class OnTextChanged extends EventHandler {

	// ----------------------- Run ----------------------

	@Override
	protected void setupForView(View view) {
		if (view instanceof TextView) {
			final TextView tv = (TextView) view;
			tv.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
					Scope scope = makeNewScope();
					scope.put("_ThisView_", tv);
					scope.put("view", tv);
					// The whole current content is copied to a String, not just the changed range.
					scope.put("text", s.toString());
					runAction("OnTextChanged", scope);
				}

				@Override public void afterTextChanged(Editable s) {}
			});
		}
	}
}
