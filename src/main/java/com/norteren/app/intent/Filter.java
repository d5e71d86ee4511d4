/*
 * Builds an Android IntentFilter from a list of filter elements and returns it as the scope
 * result. Each element adds itself to the filter, in list order. getAction reports the name of the
 * first Action element in the same list.
 */
package com.norteren.app.intent;

import android.content.IntentFilter;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;
import com.norteren.app.IntegerValue;
import com.norteren.app.List;
import com.norteren.app.activity.ActivityFeature;
import com.norteren.app.intent.filter.Element;

public class Filter extends AppObject
   implements ActivityFeature, Action
{

   private BooleanValue autoVerify;
   private List elements;
   private IntegerValue order;

   public String getAction()
   {
      if (elements != null)
      {
         int n = elements.length();
         for (int i = 0; i < n; i++)
         {
            Element e = (Element) elements.get(i);
            // Only the first Action element counts. Null is returned when there is none or when
            // elements is null.
            if (e instanceof com.norteren.app.intent.filter.Action)
            {
               com.norteren.app.intent.filter.Action a = 
                  (com.norteren.app.intent.filter.Action) e;
               return a.getName();
            }
         }
      }
      return null;
   }

   @Override
   public Object execute(Scope scope)
   {
      IntentFilter filter = new IntentFilter();
      // elements is read without a null check here, so execute requires it to be set.
      int n = elements.length();
      for (int i = 0; i < n; i++)
      {
         Element e = (Element) elements.get(i);
         e.addSelf(filter);
      }
      scope.putResult(filter);
      return scope.result();
   }

}
