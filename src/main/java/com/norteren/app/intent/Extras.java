/*
 * Turns a list of script key/value fields into Android intent extras. Each key and value is
 * evaluated in the given Scope, and the value's runtime type picks the putExtra overload. Values
 * that match no branch are skipped, with a debug message when debugging is on, so one unusable
 * field does not stop the rest.
 */
package com.norteren.app.intent;

import android.content.Intent;
import android.os.Parcelable;

import com.norteren.ab.easy.Scope;
import com.norteren.app.AppObject;
import com.norteren.app.KeyValue;
import com.norteren.app.List;

/**
 * The extras of an intent, as key/value fields evaluated in list order; com.norteren.app.Intent
 * calls fillExtras while it builds the native intent.
 */
public class Extras extends AppObject
{

   /**
    * Holds KeyValue entries; null means the intent gets no extras.
    */
   private List fields;

   /**
    * Puts each field into the intent as an extra of the value's own type. A null value, or a
    * value of a type an intent cannot carry, is skipped.
    */
   public void fillExtras(Intent intent, Scope scope)
   {
      if (fields == null)
         return;
      final int n = fields.size();
      for (int i = 0; i < n; i++)
      {
         // Key and value are evaluated on every call, so the same fields can give different extras
         // in a different scope.
         KeyValue kv = (KeyValue)fields.get(i);
         String name = kv.getKey(scope);
         Object value = kv.getValue(scope);
         // CharSequence also covers script strings that are not java.lang.String.
         if (value instanceof CharSequence) intent.putExtra(name, value.toString());
         else if (value instanceof Integer) intent.putExtra(name, (Integer) value);
         else if (value instanceof Long) intent.putExtra(name, (Long) value);
         else if (value instanceof Double) intent.putExtra(name, (Double) value);
         else if (value instanceof Short) intent.putExtra(name, (Short) value);
         else if (value instanceof Boolean) intent.putExtra(name, (Boolean) value);
         else if (value instanceof byte[]) intent.putExtra(name, (byte[]) value);
         // Uri, Bundle and Intent values are all Parcelable.
         else if (value instanceof Parcelable) intent.putExtra(name, (Parcelable) value);
         else
         {
            // A Float or a plain Object, for example, ends up here; its type goes only to debug
            // output, and nothing is reported to the caller.
            if (debug())
               debug("Ignored value for name " + name + " because cannot handle this type: " + typeOf(value));
            // continue skips the "extra" debug line below, so only extras that were actually
            // stored are logged.
            continue;
         }
         if (debug())
            debug("extra " + name + "=" + value);
      }
   }

}
