/*
 * Base for animation actions. It applies a duration, and an optional repeat count and listener,
 * evaluated in the scope, to a platform animation. A duration or repeat count that gives no number
 * raises an AppError. The listener must evaluate to an AnimationListener.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public abstract class Animation extends AppObject implements Action {

    private Action duration;
    private Action repeatCount;
    private Action listener;

    protected void setupAnimation(android.view.animation.Animation anim, Scope scope) {

        Long theDuration = evalToLong(duration, null, scope);
        if (theDuration==null) throw new AppError("Cannot evaluate duration to an integer");
        anim.setDuration(theDuration);


        if (repeatCount != null) {
            Integer theRepeatCount = evalToInteger(repeatCount, null, scope);
            if (theRepeatCount==null) throw new AppError("Cannot evaluate repeatCount to an integer");
            anim.setRepeatCount(theRepeatCount);
        }

        if (listener!=null) {
            android.view.animation.Animation.AnimationListener animationListener  =
                    evalToTypeOrThrow(listener, android.view.animation.Animation.AnimationListener.class, scope);
            anim.setAnimationListener(animationListener);
        }

    }
}
