/*
 * Starts an evaluated Animation on the resolved view.
 */
package com.norteren.app.view;

import android.view.View;
import android.view.animation.Animation;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class StartAnimation extends ViewAction {

  @Override
  public Object execute(Scope scope) {
    // The value must be an Animation, otherwise this call throws before the view is resolved.
    Animation theAnimation = evalToTypeOrThrow(animation, Animation.class, scope);
    View view = getView(scope);
    view.startAnimation(theAnimation);
    if (debug())
      debug("animation " + theAnimation + " started on view=" + view);
    return scope.result();
  }

  private Action animation;

}
