/*
 * Builds an Android rotate animation from evaluated start and end angles and a pivot point. The
 * angles are required and raise an AppError when they fail to evaluate; the pivot then goes
 * through the shared animation setup before becoming the scope result.
 */
package com.norteren.app.animation;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.Animation;
import com.norteren.app.CommonNode;

public class RotateAnimation extends Animation {
  private Action fromDegrees, toDegrees, pivotX, pivotY;
  @Override
  public Object execute(Scope scope) {
    Double d = evalToDouble(fromDegrees, null, scope);
    if (d == null)
      throw new CommonNode.AppError("Cannot evaluate fromDegrees to a number");
    float fd = d.floatValue();
    d = evalToDouble(toDegrees, null, scope);
    if (d == null)
      throw new CommonNode.AppError("Cannot evaluate toDegrees to a number");
    float td = d.floatValue();
    // The pivot passes 0 as the fallback, unlike the angles, which pass null and so can fail. The
    // four-float constructor treats the pivot as absolute pixels.
    double px = evalToDouble(pivotX, 0., scope);
    double py = evalToDouble(pivotY, 0., scope);
    android.view.animation.RotateAnimation anim = new android.view.animation.RotateAnimation(fd, td, (float) px, (float) py);
    setupAnimation(anim, scope);
    scope.putResult(anim);
    return scope.result();
  }
}
