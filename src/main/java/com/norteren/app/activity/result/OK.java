/*
 * Stores the Android RESULT_OK code as the scope result and returns that result.
 */
package com.norteren.app.activity.result;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

/**
 * Corresponds to the "OK" SDK constant.
 */
public class OK extends AppObject implements Action
{
  @Override
  public Object execute(Scope scope)
  {
    scope.putResult(android.app.Activity.RESULT_OK);
    return scope.result();
  }
}
