/*
 * Shows the resolved view and sets each sibling in the same ViewGroup to GONE. A view whose parent
 * is not a ViewGroup is only shown.
 */
package com.norteren.app.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.norteren.ab.easy.Scope;

public class ShowExclusively extends ViewAction {

  @Override
  public Object execute(Scope scope) {
    View view = getView(scope);
    ViewParent parent = view.getParent();
    if (parent instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup)parent;
      int n = vg.getChildCount();
      for (int i = 0; i < n; i++) {
        View child = vg.getChildAt(i);
        // Siblings are compared by reference. In a parent with 3 children, the 2 others become
        // GONE.
        if (child != view)
          child.setVisibility(View.GONE);
      }
    }
    view.setVisibility(View.VISIBLE);
    return scope.result();
  }

}
