package com.norteren.app.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

/**
 * It requests "exact alarm" permission from the user.
 * 
 * As this is needed only on Android 12 and higher,
 * it will do nothing on older version.
 */
public class RequestSetExactPermission extends AppObject implements Action
{
  /**
   * The action to execute, if the permission is granted.
   */
  private Action onGranted;

  /**
   * The action to execute, if the permission is denied.
   */
  private Action onDenied;

  @Override
  public void setup(Easy easy)
  {
    super.setup(easy);

    // Below API 31 no handler is registered and execute does nothing, so neither onGranted nor
    // onDenied ever runs there.
    if (easy.androidSdk >= Build.VERSION_CODES.S) // Android 12
    {
      // the user should return from the window, where he/she did a choice
      easy.events.addHandler("onActivityResult",
        new Events.Handler()
        {
          @Override
          public Object onEvent(String name, Object... params)
          {
            // The settings screen's result code is ignored; the grant is checked again directly,
            // since the user may change it there.
            int requestCode = (Integer)params[0];
            // The low 16 bits of the node id match the request code used in execute.
            int smallId = getNodeId() & 0xFFFF;
  
            if (requestCode == smallId)
            {
              AlarmManager alarmMgr = (AlarmManager)easy.context
                .getSystemService(Context.ALARM_SERVICE);
              
              if (alarmMgr.canScheduleExactAlarms())
              {
                if (debug())
                  debug("Granted");
                if (onGranted != null)
                  executeBoxed("onGranted", onGranted, makeNewScope());
              }
              else
              {
                if (debug())
                  debug("Denied");
                if (onDenied != null)
                  executeBoxed("onDenied", onDenied, makeNewScope());
              }
            }
            return null;
          }
        });
    }
  }

  @Override
  public Object execute(Scope scope)
  {
    if (easy.androidSdk >= Build.VERSION_CODES.S) // Android 12
    {
      Intent intent = new Intent(
        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
      // The "package:" URI opens the settings page for this app only.
      intent.setData(Uri.parse("package:" + easy.appContext.getPackageName()));
      
      // Without an activity the settings screen is still shown, but no result comes back, so the
      // handlers will not run.
      if (easy.activity != null)
      {
        int rc = getNodeId() & 0xFFFF;
        easy.activity.startActivityForResult(intent, rc);
      }
      else
      {
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        easy.context.startActivity(intent);
      }
    }
    
    return scope.result();
  }
}
