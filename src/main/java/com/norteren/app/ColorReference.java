package com.norteren.app;

public class ColorReference extends ResourceReference implements ColorAttributeSource {

  /**
   * Resource type used when forming references to this color.
   */
  public String getType() {
    return "color";
  }
}
