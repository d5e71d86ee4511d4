/*
 * Tests the current scope result instead of its own value action.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class CheckResult extends CheckValue {

  Object getValue(Scope scope) {
    return scope.result();
  }
}
