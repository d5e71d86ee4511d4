/*
 * A color that executes to its int value and is referenced as a color resource.
 */
package com.norteren.app;

import com.norteren.ab.easy.IntColorSource;
import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;
import com.norteren.app.app.Feature;

public class Color extends AppObject
  implements Action, DirectColorSource, IntColorSource, ResourceReferenceProvider {

  private int color_;
  
  public Integer getIntColor(Scope scope) {
    return color_;
  }

  public static int toIntColor(String value, double alpha) {
    int color = Integer.parseInt(value.startsWith("#") ? value.substring(1) : value, 16);
    // Alpha from 0 to 1 goes into the top byte: "#FF0000" with 0.5 gives 0xFF0000 | (128 << 24),
    // which is 0x80FF0000; hex values above 7FFFFFFF make parseInt throw.
    return color | (((int)(Math.round(255.0 * alpha))) << 24);
  }
  
  public String getReference() {
    return "@color/" + getResourceName();
  }
  
  public String getResourceName() {
    CommonNode parent = getParent ();
    if (parent instanceof ColorResource) return ((Feature)parent).getName();
    // Inside a ColorResource the resource's name is used; otherwise a name is generated from the
    // int id.
    return "_gen" + getIntId();
  }

  public Object execute(Scope scope) {
    scope.putResult(color_);
    return scope.result();
  }

  public String getAttributeValue() {
    return getReference();
  }
}
