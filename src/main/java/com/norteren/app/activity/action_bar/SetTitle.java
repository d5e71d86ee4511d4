/*
 * Evaluates the title action to a string and sets it as the title of the current activity's
 * support action bar.
 */
package com.norteren.app.activity.action_bar;

import androidx.appcompat.app.ActionBar;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

/**
 * It sets the application title in the action bar.
 */
public class SetTitle extends AppObject implements Action
{
  /**
   * The title string.
   */
  private Action title;
  
  @Override
  public Object execute(Scope scope)
  {
    // A null title, a missing activity or a missing action bar leaves the title unchanged.
    String theTitle = evalToString(title, null, scope);
    if (theTitle != null)
    {
      if (easy.activity != null)
      {
        ActionBar ab = easy.activity.getSupportActionBar();
        if (ab != null)
        {
          // Title display is switched on first, in case it was hidden.
          ab.setDisplayShowTitleEnabled(true);
          ab.setTitle(theTitle);
          if (debug())
            debug("Title is set to '" + theTitle + "'");
        }
        else if (debug())
          debug("No action bar, title is not set");
      }
      else if (debug())
        debug("Not in activity, title is not set");
    }
    else if (debug())
      debug("Title is null or is not a string");
    
    return scope.result();
  }
}
