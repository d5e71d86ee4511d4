/*
 * Abstract base for named app objects; getName returns the string held in the name value.
 */
package com.norteren.app.app;

import com.norteren.ab.easy.Named;
import com.norteren.app.AppObject;
import com.norteren.app.StringValue;

public abstract class Feature extends AppObject implements Named {
  private StringValue name;

  @Override
  public String getName() {
    return name.getString();
  }
}
