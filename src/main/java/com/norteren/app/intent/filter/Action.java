/*
 * Filter element that adds its name as an action to an IntentFilter; getName lets Filter report
 * it.
 */
package com.norteren.app.intent.filter;

import android.content.IntentFilter;

import com.norteren.app.StringValue;

public class Action extends Element
{

   private StringValue name;

   public String getName()
   {
      return name.getString();
   }

   @Override
   public void addSelf(IntentFilter filter)
   {
      filter.addAction(name.getString());
   }

}
