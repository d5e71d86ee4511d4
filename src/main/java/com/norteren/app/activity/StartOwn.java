/*
 * Builds the launch intent for an activity in this same application package by reusing the
 * inherited intent and setting only its target class.
 */
package com.norteren.app.activity;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.CommonNode;

/**
 * It starts an own Activity.
 */
public class StartOwn extends Start
{
  /**
   * The name of own activity to start.
   */
  private Action activity;

  @Override
  public android.content.Intent getIntent(Scope scope)
  {
    android.content.Intent intent = super.getIntent(scope);
    
    String pn = easy.context.getPackageName();
    // A missing or empty name stops with an error; otherwise, for a name Main in package com.x,
    // the target becomes com.x.Main.
    String name = evalToString(activity, null, scope);
    if (name == null || name.length() == 0)
    {
      throw new CommonNode.AppError("The activity name is null or empty");
    }
    else
    {
      intent.setClassName(easy.context, pn + "." + name);
    }
    
    return intent;
  }  
}
