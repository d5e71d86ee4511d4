package com.norteren.app.activity;

import android.content.Intent;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Events;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

/**
 * This element starts an activity.
 */
public class Start extends AppObject implements Action
{
  /**
   * The Intent object to be used to start the activity.
   * Its type may be either com.norteren.app.Intent,
   * or android.content.Intent.
   */
  private Action intent;

  /**
   * If true, a chooser will also be shown.
   */
  private Action showChooser;

  /**
   * This action will be executed as the result of starting the activity.
   */
  private Action onResult;

  /**
   * This action will be executed when activity startup fails.
   */
  private Action onError;

  @Override
  public void setup(Easy easy)
  {
    super.setup(easy);

    // The result handler is registered only when onResult is set, so a Start without onResult
    // never listens for results.
    if (isForResult())
    {
      if (debug())
      {
        debug("Expecting a result");
      }

      easy.events.addHandler("onActivityResult",
        new Events.Handler()
        {
          @Override
          public Object onEvent(String name, Object... params)
          {
            int requestCode = (Integer)params[0];
            // Only the low 16 bits of the node id are used, matching the request code passed in
            // execute; startActivityForResult accepts only 16-bit request codes from a
            // FragmentActivity. Two nodes whose ids share the low 16 bits will both react to the
            // same result.
            int smallId = getNodeId() & 0xFFFF;
            if (requestCode == smallId)
            {
              int resultCode = (Integer)params[1];

              if (debug())
              {
                debug("result code = " + resultCode);
              }

              // Any result code other than RESULT_OK, including a cancel, is dropped without
              // calling onResult.
              if (resultCode == android.app.Activity.RESULT_OK)
                handleResult((Intent)params[2]);
            }

            return null;
          }
        });
    }
    else if (debug())
    {
      debug("Not expecting a result");
    }
  }

  /**
   * Returns true, if we are expecting for the result.
   */
  public boolean isForResult()
  {
    return onResult != null;
  }

  /**
   * Handles a given result from the activity that was started.
   * @param intent the content of the result
   */
  public void handleResult(Intent intent)
  {
    if (debug())
    {
      debug("handle result, intent=" + (intent == null ? "null" : intent.toURI()));
    }

    if (onResult != null)
    {
      Scope scope = makeNewScope();
      scope.put("intent", intent);
      executeBoxed("onResult", onResult, scope);
    }
  }

  @Override
  public Object execute(Scope scope)
  {
    try
    {
      Intent intent = getIntent(scope);
  
      if (showChooser != null && evalToBoolean(showChooser, true, scope))
        intent = Intent.createChooser(intent, "Choose Activity");
  
      // Without an activity there is nowhere to deliver a result, so it falls back to a plain
      // start and onResult never runs.
      if (easy.activity != null && isForResult())
      {
        int rc = getNodeId() & 0xFFFF;
        easy.activity.startActivityForResult(intent, rc);
      }
      else
      {
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (easy.activity == null)
          intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
          
        easy.context.startActivity(intent);
      }
    }
    catch (Throwable ex)
    {
      // The error is placed in the caller's scope as "error"; with no onError the exception
      // propagates unchanged.
      if (onError != null)
      {
        scope.put("error", ex);
        easy.execute(onError, scope);
      }
      else
        throw ex;
    }
    return scope.result();
  }
  
  /**
   * Returns the Android Intent, that should be used to start the activity,
   * supporting both Norteren and Android ones.
   */
  public android.content.Intent getIntent(Scope scope)
  {
    // With no intent set, an empty intent is returned, so subclasses always get a non-null intent
    // to modify.
    if (intent != null)
    {
      Object value = executeIfAction(intent, scope);
      if (value instanceof android.content.Intent)
      {
        return (android.content.Intent)value;
      }
      else if (value instanceof com.norteren.app.Intent)
      {
        return ((com.norteren.app.Intent)value).getIntent(scope);
      }
      else throw new CommonNode.AppError("Invalid intent value: "
        + value, "intent");
    }
    else return new android.content.Intent();
  }
  
  /**
   * Executes onResult, if it is set, with the given tag and scope.
   * For overriding classes, as shortcut.
   */
  public void runOnResult(String tag, Scope scope)
  {
    if (onResult != null)
      executeBoxed(tag, onResult, scope);
  }
}
