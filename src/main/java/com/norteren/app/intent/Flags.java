/*
 * Turns a set of boolean switches into an Android Intent flags int. getFlags walks this class's
 * declared fields by reflection. For each FLAG_ field holding true, it looks up the Intent
 * constant of the same name and ORs it in. execute only stores that int as the scope result. Field
 * names therefore must match Intent constant names exactly.
 */
package com.norteren.app.intent;

import android.content.Intent;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;
import com.norteren.app.CommonNode;

import java.lang.reflect.Field;

public class Flags extends AppObject
   implements Action
{

   /**
    * Each field name is also the name of the Intent constant it switches on; an unset field counts
    * as false.
    */
   private BooleanValue FLAG_ACTIVITY_CLEAR_TASK;
   private BooleanValue FLAG_ACTIVITY_CLEAR_TOP;
   private BooleanValue FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
   private BooleanValue FLAG_ACTIVITY_FORWARD_RESULT;
   private BooleanValue FLAG_ACTIVITY_LAUNCH_ADJACENT;
   private BooleanValue FLAG_ACTIVITY_MULTIPLE_TASK;
   private BooleanValue FLAG_ACTIVITY_NEW_DOCUMENT;
   private BooleanValue FLAG_ACTIVITY_NEW_TASK;
   private BooleanValue FLAG_ACTIVITY_NO_ANIMATION;
   private BooleanValue FLAG_ACTIVITY_NO_HISTORY;
   private BooleanValue FLAG_ACTIVITY_NO_USER_ACTION;
   private BooleanValue FLAG_ACTIVITY_PREVIOUS_IS_TOP;
   private BooleanValue FLAG_ACTIVITY_REORDER_TO_FRONT;
   private BooleanValue FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
   private BooleanValue FLAG_ACTIVITY_RETAIN_IN_RECENTS;
   private BooleanValue FLAG_ACTIVITY_SINGLE_TOP;
   private BooleanValue FLAG_ACTIVITY_TASK_ON_HOME;
   private BooleanValue FLAG_DEBUG_LOG_RESOLUTION;
   private BooleanValue FLAG_EXCLUDE_STOPPED_PACKAGES;
   private BooleanValue FLAG_FROM_BACKGROUND;
   private BooleanValue FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
   private BooleanValue FLAG_GRANT_PREFIX_URI_PERMISSION;
   private BooleanValue FLAG_GRANT_READ_URI_PERMISSION;
   private BooleanValue FLAG_GRANT_WRITE_URI_PERMISSION;
   private BooleanValue FLAG_INCLUDE_STOPPED_PACKAGES;
   private BooleanValue FLAG_RECEIVER_FOREGROUND;
   private BooleanValue FLAG_RECEIVER_NO_ABORT;
   private BooleanValue FLAG_RECEIVER_REGISTERED_ONLY;
   private BooleanValue FLAG_RECEIVER_REPLACE_PENDING;
   private BooleanValue FLAG_RECEIVER_VISIBLE_TO_INSTANT_APPS;

   public int getFlags(Scope scope)
   {
      int flags = 0;
      // getDeclaredFields covers only the runtime class's own fields, not inherited ones.
      Field[] fields = getClass().getDeclaredFields();
      for (Field field : fields)
      {
         String key = field.getName();
         if (key.startsWith("FLAG_"))
         {
            BooleanValue value;
            try
            {
               // The fields are private, so access must be opened before they can be read.
               field.setAccessible(true);
               value = (BooleanValue) field.get(this);
            }
            catch (IllegalAccessException e)
            {
               throw new Error(e);
            }
            boolean v;
            if (value == null)
               v = false;
            else
               v = value.getBoolean();
            if (v)
            {
               try
               {
                  // The static constant is read with a null receiver. A name missing from Intent
                  // on the running platform lands in the catch and becomes an AppError naming the
                  // key. For example, FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP both true
                  // give those two constants ORed together.
                  int intFlag = Intent.class.getField(key).getInt(null);
                  flags |= intFlag;
                  if (debug())
                     debug("Flag " + key + " set");
               }
               catch (Throwable e)
               {
                  throw new CommonNode.AppError("Cannot get flag field value for key=" + key, key);
               }
            }
         }
      }
      scope.putResult(flags);
      if (debug())
         debug("flags=" + flags);
      return flags;
   }

   public Object execute(Scope scope)
   {
      int flags = getFlags(scope);
      scope.putResult(flags);
      return scope.result();
   }

}
