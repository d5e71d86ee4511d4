/*
 * Base for filter entries; addSelf does nothing unless a subclass overrides it.
 */
package com.norteren.app.intent.filter;

import android.content.IntentFilter;

import com.norteren.app.AppObject;

public abstract class Element extends AppObject
{

   public void addSelf(IntentFilter filter)
   {
   }

}
