/*
 * Builds a new script array on each execution, evaluating every item that is an action in the
 * given scope and keeping its index; with no items the array is empty.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

import org.mozilla.javascript.Scriptable;

public class Array extends AppObject implements Action
{
  private List items;

  public Object execute(Scope scope)
  {
    Scriptable array = easy.newArray();
    if (items != null)
    {
      final int n = items.size();
      for (int i = 0; i < n; i++)
      {
        Object value = items.get(i);
        value = executeIfAction(value, scope);
        array.put(i, array, value);
      }
    }
    scope.putResult(array);
    return array;
  }
}
