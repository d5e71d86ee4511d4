/*
 * Builds a ViewPager PagerAdapter whose pages come from script-configured actions. The data action
 * runs lazily and its result is cached as an array, whose length is the page count. Each page is
 * built by the layout action in a fresh scope that holds the item, its position and the matching
 * tab. The page is then added to the pager and optionally filled by populate. tabTitle supplies
 * page titles, and without it the title is the position number.
 */
package com.norteren.app.view_pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

import java.util.Collection;

public class Adapter extends AppObject
{
	private Action data;
	private Action populate;
	private Action tabTitle;
	private Action layout;

	public PagerAdapter create(ViewPager viewPager,
							   com.norteren.app.ViewPager viewPagerObject)
	{
		return new TheAdapter(viewPager);
	}

	private class TheAdapter extends PagerAdapter
	{
		Object[] dataArray;
		TabLayout tabs;

		/**
		 * A TabLayout is used only when it is the pager's first child; otherwise tabs stays null
		 * and every page gets a null tab.
		 */
		TheAdapter(ViewPager viewPager)
		{
			if (viewPager.getChildCount() != 0) {
				View child = viewPager.getChildAt(0);
				if (child instanceof TabLayout)
					tabs = (TabLayout) child;
			}
		}

		void evalData(String method)
		{
			// Once dataArray is set, later calls return at once, so the data action runs only
			// until its first successful evaluation.
			if (dataArray != null)
				return;
			Scope scope = makeNewScope();
			executeBoxed("ViewPagerAdapter." + method, data, scope);
			Object data = scope.result();
			// A Collection becomes an array and a null result gives zero pages. Any other
			// non-array type is an error and leaves dataArray unset.
			if (data instanceof Collection)
				data = ((Collection) data).toArray();
			if (data instanceof Object[])
				dataArray = (Object[]) data;
			else if (data != null)
				throw new AppError("Wrong data type: " + data.getClass().getName());
			else
				dataArray = new Object[0];
		}

		@Override
		public int getCount()
		{
			evalData("getCount");
			return dataArray.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Pages are matched by identity with their View, because instantiateItem returns the
			// very view it added.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			evalData("instantiateItem");
			if (position < dataArray.length) {
				TabLayout.Tab tab = null;
				// tab stays null when there is no TabLayout or when it has fewer tabs than this
				// position.
				if (tabs != null && position < tabs.getTabCount())
					tab = tabs.getTabAt(position);
				Object data = dataArray[position];
				Scope scope = makeNewScope();
				scope.put(AdapterData.DATA, data);
				scope.put("data", data);
				scope.put("pos", position);
				scope.put("tab", tab);
				executeBoxed("layout", layout, scope);
				if (scope.result() instanceof View) {
					View view = (View) scope.result();
					scope.put("view", view);
					// The view is attached to the container before populate runs, and populate can
					// read it from the scope as view.
					container.addView(view);
					if (populate != null)
						executeBoxed("ViewPagerAdapter.populate pos=" + position, populate, scope);
					return view;
				}
				throw new AppError("The layout field must evaluate to 'View', got " + typeOf(scope.result()));
			}
			// A position at or beyond the data length adds no page and returns null.
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			evalData("getPageTitle");
			if (tabTitle != null) {
				Scope scope = makeNewScope();
				Object data = dataArray[position];
				scope.put(AdapterData.DATA, data);
				scope.put("data", data);
				scope.put("pos", position);
				executeBoxed("ViewPagerAdapter.getPageTitle pos=" + position, tabTitle, scope);
				// String concatenation turns a null result into the text null; without tabTitle,
				// position 2 gives the title 2.
				return "" + scope.result();
			}
			return "" + position;
		}
	}
}
