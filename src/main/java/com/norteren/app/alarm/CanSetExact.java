package com.norteren.app.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

/**
 * It returns, whether the application is permitted to set
 * exact alarms (such, that will execute without delay).
 * 
 * Since Android 12. Empowered by SCHEDULE_EXACT_ALARM permission.
 * In earlier Android versions it is always true.
 */
public class CanSetExact extends AppObject implements Action
{
  @Override
  public Object execute(Scope scope)
  {
    // The exact alarm permission exists from API 31; below it exact alarms need no grant, so true
    // is returned.
    if (easy.androidSdk < Build.VERSION_CODES.S)
    {
      scope.putResult(Boolean.TRUE);
    }
    else
    {
      AlarmManager alarmMgr = (AlarmManager)easy.context
        .getSystemService(Context.ALARM_SERVICE);
      scope.putResult(alarmMgr.canScheduleExactAlarms());
    }
    
    if (debug())
      debug("Evaluated to " + scope.result());

    return scope.result();
  }
}
