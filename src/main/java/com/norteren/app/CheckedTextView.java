/*
 * Makes a checked text view toggle itself on click and report the new state to onCheckedChange.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class CheckedTextView extends TextView {

  private BooleanValue checkMarkOnLeft;
  private Action onCheckedChange;

  @Override
  public void setupView(android.view.View view, Scope scope) {
    super.setupView(view, scope);
    // Skipped when a click listener is already set, so the existing listener is kept.
    if (!view.hasOnClickListeners()) {
      view.setOnClickListener(new android.view.View.OnClickListener() {
        public void onClick(android.view.View v) {
          android.widget.CheckedTextView ctv = (android.widget.CheckedTextView) v;
          // Toggles first so that isChecked below reports the new state.
          ctv.toggle();
          if (onCheckedChange!=null) {
            Scope scope = makeNewScope();
            scope.put("_ThisView_", v);
            scope.put("view", v);
            scope.put("isChecked", ctv.isChecked());
            executeBoxed("onCheckedChange", onCheckedChange, scope);
          }
        }
      });
    }
  }
}
