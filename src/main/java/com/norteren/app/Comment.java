/*
 * Does nothing when executed and passes the current scope result through unchanged.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class Comment extends List implements Action {
  private String text_ = "";

  public Object execute(Scope scope) {
    return scope.result();
  }
}
