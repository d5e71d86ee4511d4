/*
 * Executes to toString, so subclasses can change the result by overriding it.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public abstract class ChoiceAction extends Choice implements Action {

  public Object execute(Scope scope) {
    scope.putResult(toString());
    return scope.result();
  }
}
