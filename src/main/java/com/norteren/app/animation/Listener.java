/*
 * Creates an Android AnimationListener whose start, end and repeat callbacks run the matching
 * optional actions, and stores that listener as the scope result without running any action yet.
 */
package com.norteren.app.animation;

import android.view.animation.Animation;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Listener extends AppObject implements Action {
  private Action onAnimationStart, onAnimationEnd, onAnimationRepeat;
  @Override
  public Object execute(final Scope scope) {
    // Every callback captures the same scope, so each one overwrites the "animation" entry with
    // the animation that fired before its action runs. A callback whose action is null does
    // nothing and leaves that entry unchanged.
    Animation.AnimationListener listener = new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        if (onAnimationStart != null) {
          scope.put("animation", animation);
          executeBoxed("onAnimationStart", onAnimationStart, scope);
        }
      }
      @Override
      public void onAnimationEnd(Animation animation) {
        if (onAnimationEnd != null) {
          scope.put("animation", animation);
          executeBoxed("onAnimationEnd", onAnimationEnd, scope);
        }
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
        if (onAnimationRepeat != null) {
          scope.put("animation", animation);
          executeBoxed("onAnimationRepeat", onAnimationRepeat, scope);
        }
      }
    };
    scope.putResult(listener);
    return scope.result();
  }
}
