/*
 * A list of PopulateInstruction items applied in order to one root view. It also acts as an
 * adapter populator for list items.
 */
package com.norteren.app.view;

import android.view.View;

import com.norteren.ab.easy.Scope;
import com.norteren.app.List;
import com.norteren.app.list_view.Adapter;

public class PopulateInstructions extends List implements Adapter.Populate {

  /**
   * The row data and position are ignored, so every row gets the same instructions.
   */
  @Override
  public void populate(View root, Object data, int position, Scope scope) {
    populate(root, scope);
  }
  
  public void populate(final View root, final Scope scope) {
    visitItems(new ListItemVisitor() {
      @Override
      public boolean visit(Object item, int index, List list) {
        ((PopulateInstruction)item).populate(root, scope);
        return false;
      }
    });
  }

}
