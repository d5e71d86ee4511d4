/*
 * Reads one extra from an Intent and stores it as the scope result. The key comes from the name
 * action and must be non-empty. The Intent is the value of the intent action, or the Intent held
 * by easy when that value is null. A missing Bundle or a missing key gives a null result.
 */
package com.norteren.app.intent;

import android.content.Intent;
import android.os.Bundle;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Extra
   extends AppObject
   implements Action
{

   private Action name;
   private Action intent;

   @Override
   public Object execute(Scope scope)
   {
      String theName = evalToString(name, null, scope);
      if (theName == null || theName.length() == 0)
         throw new CommonNode.AppError("The name is null or empty", "name");
      Intent theIntent;
      Bundle extras;
      // A non-null value that is not an Intent is rejected with an error rather than falling back
      // to easy.intent.
      Object object = executeIfAction(intent, scope);
      if (object != null)
      {
         if (!(object instanceof Intent))
            throw new CommonNode.AppError(
               "Wrong type, expected Intent, got " + typeOf(object), "intent");
         theIntent = (Intent)object;
         extras = theIntent.getExtras();
      }
      else
      {
        if (easy.intent == null)
            throw new CommonNode.AppError("No intent", "intent");
        extras = easy.intent.getExtras();
      }  
      if (extras != null)
      {
         Object value = extras.get(theName);
         scope.putResult(value);
      }
      else
      	 scope.putResult(null);
      debug("name=" + theName + ", value=" + scope.result());
      return scope.result();

   }

}
