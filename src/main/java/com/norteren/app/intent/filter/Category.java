/*
 * Filter element that adds its name as a category to an IntentFilter.
 */
package com.norteren.app.intent.filter;

import android.content.IntentFilter;

import com.norteren.app.StringValue;

public class Category extends Element
{

  private StringValue name;

  @Override
  public void addSelf(IntentFilter filter)
  {
    filter.addCategory(name.getString());
  }

}
