/*
 * Evaluates the icon action to a drawable and shows it in the support action bar of the current
 * activity.
 */
package com.norteren.app.activity.action_bar;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

/**
 * It sets the application icon, shown in the action bar
 * next to the title.
 */
public class SetIcon extends AppObject implements Action
{
  /**
   * The icon.
   */
  private Action icon;
  
  @Override
  public Object execute(Scope scope)
  {
    if (debug())
      debug("Executing, icon is " + typeOf(icon));
    
    // A null drawable, a missing activity or a missing action bar leaves the bar unchanged, and
    // each case only logs a message.
    Drawable theIcon = evalToDrawable(icon, scope);
    if (theIcon != null)
    {
      if (easy.activity != null)
      {
        ActionBar ab = easy.activity.getSupportActionBar();
        if (ab != null)
        {
          // The home area is enabled first, because the action bar displays the icon only when it
          // is shown.
          ab.setDisplayShowHomeEnabled(true);
          ab.setIcon(theIcon);
          debug("w=" + theIcon.getIntrinsicWidth() +
              ", h=" + theIcon.getIntrinsicHeight());
          if (debug())
            debug("Icon is set");
        }
        else if (debug())
          debug("No action bar, icon is not set");
      }
      else if (debug())
        debug("Not in activity, icon is not set");
    }
    else if (debug())
      debug("Icon is null or is of wrong type");
    
    return scope.result();
  }
}
