/*
 * Configures an androidx ViewPager after the base View setup, taking the off-screen page limit
 * from offScreenLimit with 2 as the default. The adapter Action is then evaluated: an Adapter node
 * builds a PagerAdapter for this pager, a ready PagerAdapter is used as it is, null sets no
 * adapter, and any other type raises AppError.
 */
package com.norteren.app;

import androidx.viewpager.widget.PagerAdapter;

import com.norteren.ab.easy.Scope;
import com.norteren.app.view_pager.Adapter;

public class ViewPager extends ViewGroup {

  private Adapter adapter;
  private TabLayout tabs;
  private IntegerValue offScreenLimit;

  @Override
  public void setupView(android.view.View androidView,
                           Scope scope) {
    super.setupView(androidView, scope);
    final int theLimit = 
      evalToInteger(offScreenLimit, 2, scope);
    // The inflated view must be an androidx ViewPager for this cast to succeed.
    final androidx.viewpager.widget.ViewPager view 
      = (androidx.viewpager.widget.ViewPager) androidView;
    view.setOffscreenPageLimit(theLimit);

    if (adapter != null) {
      Object theAdapter = executeIfAction(adapter, scope);
      if (theAdapter instanceof Adapter)
        view.setAdapter(((Adapter) theAdapter)
          .create(view, this));
      else if (theAdapter instanceof PagerAdapter)
        view.setAdapter((PagerAdapter) theAdapter);
      else if (theAdapter != null)
        throw new AppError("Unknown adapter type: " 
          + theAdapter.getClass().getName(), "adapter");
      // Only the pager's first child is checked; if it is a material TabLayout, it is linked to
      // the pager so its tabs follow the adapter's pages.
      if (view.getChildCount() != 0) {
        android.view.View child = view.getChildAt(0);
        if (child instanceof com.google.android.material.tabs.TabLayout) {
          com.google.android.material.tabs
            .TabLayout tabLayout = (com.google.android.material.tabs.TabLayout) child;
          tabLayout.setupWithViewPager(view, true);
        }
      }
    }
  }
  
}
