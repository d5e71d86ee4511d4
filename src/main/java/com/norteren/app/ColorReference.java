package com.norteren.app;

public class ColorReference extends ResourceReference implements ColorAttributeSource {

  /**
   * Resource type used when forming references to this color.
   */
  public String getType() {
    return "color";
  }

  /**
   * Executes to the color itself, as Color does, so color values and bindings get the color.
   */
  public Object execute(com.norteren.ab.easy.Scope scope) {
    scope.putResult(easy.resources.getColor(getIntRef()));
    return scope.result();
  }
}
