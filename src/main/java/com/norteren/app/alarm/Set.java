package com.norteren.app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.Intent;
import com.norteren.app.StringValue;

/**
 * It sets an alarm, which will trigger the given broadcast
 * receiver.
 * 
 * If none is given, a generic broadcast will be sent.
 */
public class Set extends AppObject implements Action
{
  /**
   * It corresponds to the constants AlarmManager.ELAPSED_REALTIME, etc.
   * and specifies the time measurement method.
   */
  private Action type;

  /**
   * For repeating alarm, it contains the period, in ms. Otherwise it is ignored.
   */
  private Action period;

  /**
   * The time (based on type, e.g. System.currentTimeMillis() or
   * AlarmManager.ELAPSED_REALTIME) when the alarm should happen.
   */
  private Action time;

  /**
   * The class of the receiver to be triggered.
   * If the name starts with dot, or contains no dots, the package name will be
   * prefixed to the receiver name.
   */
  private StringValue receiver;

  /**
   * The kind of alarm - repeating or one-time.
   * 
   * It can be set or setRepeating.
   */
  private Action method;

  /**
   * The intent to pass to the intent receiver.
   * Its type may be either com.norteren.app.Intent,
   * or android.content.Intent.
   */
  private Action intent;

  /**
   * It is incremented on each alarm, to provide proper unique values
   * for pending intent code argument.
   */
  private int codeCounter;

  @Override
  public Object execute(Scope scope)
  {
    String className = evalToString(receiver, null, scope);
    String pack = easy.context.getPackageName();

    // support the abbreviations
    if (className != null)
    {
      if (className.startsWith("."))
        className = pack + className;
      else if (className.indexOf(".") < 0)
        className = easy.ownComponentClass(className);
    }

    Object theIntent = executeIfAction(intent, scope);
    if (theIntent instanceof Intent)
      theIntent = ((Intent)theIntent).getIntent(scope);

    // A missing or unrecognised intent value becomes an empty intent rather than an error.
    android.content.Intent anIntent =
      theIntent instanceof android.content.Intent ?
      (android.content.Intent)theIntent : new android.content.Intent();

    if (className != null)
      anIntent.setClassName(pack, className);
    
    // The counter gives each alarm its own request code, so a new PendingIntent does not replace
    // an earlier one with an equal intent. It starts from zero each time this object is created.
    PendingIntent alarmIntent = PendingIntent.getBroadcast(easy.context, ++codeCounter, anIntent,
        PendingIntent.FLAG_IMMUTABLE);

    long timeValue = evalToLong(time, 0L, scope);

    long periodValue = 0;
    if (period != null)
      periodValue = evalToLong(period, 0L, scope);

    String theType = evalToString(type, null, scope);
    int intType;

    // obtain the value of one of the AlarmManager constants,
    // such as ELAPSED_REALTIME
    try
    {
      // The type is the name of an AlarmManager constant, for example "RTC_WAKEUP", looked up by
      // reflection; a null or unknown name raises AppError.
      intType = AlarmManager.class.getField(theType).getInt(null);
    }
    catch (Throwable e)
    {
      throw new CommonNode.AppError("Invalid type value: " + theType, "type");
    }

    // Values below this threshold are treated as offsets from now, for example 60000 fires one
    // minute later. "Now" is read from the type's clock: the time since boot for the
    // ELAPSED_REALTIME types, where a value still ahead of that clock is already a time since boot.
    long now = intType == AlarmManager.ELAPSED_REALTIME || intType == AlarmManager.ELAPSED_REALTIME_WAKEUP
      ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
    if (timeValue < 1471228928L && timeValue <= now) // check for relative time
    {
      timeValue += now;
    }

    String theMethod = evalToString(method, null, scope);

    // support absent methods
    if (easy.androidSdk < Build.VERSION_CODES.M)
    {
      if ("setAndAllowWhileIdle".equals(theMethod))
        theMethod = "set";

      if ("setExactAndAllowWhileIdle".equals(theMethod))
        theMethod = "setExact";

      if (easy.androidSdk < Build.VERSION_CODES.KITKAT)
        if ("setExact".equals(theMethod))
        theMethod = "set";
    }
    
    if (debug())
      debug("method=" + theMethod
        + ", time=" + timeValue
        + ", intent=" + anIntent);

    AlarmManager alarmMgr = (AlarmManager)easy.context
      .getSystemService(Context.ALARM_SERVICE);

    if ("set".equals(theMethod))
    {
      alarmMgr.set(intType, timeValue, alarmIntent);
    }
    else if ("setExact".equals(theMethod))
    {
      alarmMgr.setExact(intType, timeValue, alarmIntent);
    }
    else if ("setRepeating".equals(theMethod))
    {
      alarmMgr.setRepeating(intType, timeValue, periodValue, alarmIntent);
    }
    else if ("setAndAllowWhileIdle".equals(theMethod))
    {
      alarmMgr.setAndAllowWhileIdle(intType, timeValue, alarmIntent);
    }
    else if ("setExactAndAllowWhileIdle".equals(theMethod))
    {
      alarmMgr.setExactAndAllowWhileIdle(intType, timeValue, alarmIntent);
    }
    else if ("setInexactRepeating".equals(theMethod))
    {
      alarmMgr.setInexactRepeating(intType, timeValue, periodValue,
        alarmIntent);
    }
    else throw new CommonNode.AppError("Invalid method: " + theMethod, "method");
    
    return scope.result();
  }
}
