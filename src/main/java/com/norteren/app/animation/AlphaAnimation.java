/*
 * Builds an Android alpha animation from the fromAlpha and toAlpha actions, evaluated as numbers
 * in the given scope. Either value failing to evaluate raises an AppError; otherwise the shared
 * animation setup is applied and the animation becomes the scope result.
 */
package com.norteren.app.animation;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.Animation;
import com.norteren.app.CommonNode;

public class AlphaAnimation extends Animation {
  private Action fromAlpha, toAlpha;
  @Override
  public Object execute(Scope scope) {
    Double d = evalToDouble(fromAlpha, null, scope);
    if (d == null)
      throw new CommonNode.AppError("Cannot evaluate fromAlpha to a number");
    float f = d.floatValue();
    d = evalToDouble(toAlpha, null, scope);
    if (d == null)
      throw new CommonNode.AppError("Cannot evaluate toAlpha to a number");
    float t = d.floatValue();
    android.view.animation.AlphaAnimation anim = 
      new android.view.animation.AlphaAnimation(f, t);
    // Setup runs before the animation is stored, so the scope result already carries the shared
    // settings.
    setupAnimation(anim, scope);
    scope.putResult(anim);
    return scope.result();
  }
}
