/*
 * Builds an explicit Intent aimed at an activity inside this app, on top of the Intent the parent
 * class builds.
 */
package com.norteren.app.intent;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.CommonNode;
import com.norteren.app.Intent;

public class OwnActivity extends Intent
{

   private Action activity;

   @Override
   public android.content.Intent getIntent(Scope scope)
   {
      android.content.Intent intent = super.getIntent(scope);
      String name = evalToString(activity, null, scope);
      if (name == null)
         throw new CommonNode.AppError("No activity provided");
      String className;
      // A name containing a dot is taken as a full class name. A bare name such as "Main" becomes
      // the package name plus ".Main".
      if (name.contains("."))
         className = name;
      else
         className = easy.context.getPackageName() + "." + name;
      intent.setClassName(easy.context.getPackageName(), className);
      intent.setPackage(easy.context.getPackageName());
      return intent;
   }

}
