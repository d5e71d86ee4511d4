/*
 * A fixed string value that serves as its text, its attribute value and its execution result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public abstract class Choice extends AppObject implements Action, AttributeSource {

  private String value_;

  public String toString() {
    return value_;
  }

  public String getAttributeValue() {
    return value_;
  }

  public Object execute(Scope scope) {
    scope.putResult(value_);
    return scope.result();
  }
}
