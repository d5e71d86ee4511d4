/*
 * Evaluates the view, size, gravity and draggable settings, then adds the view to the window
 * manager as a translucent, non-focusable overlay and returns the view as the result. A touch
 * listener shares the same layoutParams. On down it records the window and finger positions. On
 * move it shifts the window once the finger passes a threshold. On up it runs onClick if the
 * finger stayed within the system touch slop.
 */
package com.norteren.app.system_overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Create extends AppObject implements Action {

	/**
	 * Pixels the finger must move on an axis before the window follows; a 15 px drift leaves it in
	 * place.
	 */
	private static final int TOUCH_THRESHOLD = 20;

	// ------------------- Fields -------------------

	private Action view;
	private Action height;
	private Action width;
	private Action gravity;
	private Action draggable;
	private Action onClick;

	// ----------------------- Run ----------------------

	@Override
	public Object execute(Scope scope) {
		final View theView = evalToView(view, scope);

		int windowType;

		// Android O and later require TYPE_APPLICATION_OVERLAY for such windows; older releases
		// use TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			//noinspection deprecation
			windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		int theHeight = evalToInteger(height, 0, scope);
		int theWidth = evalToInteger(width, 0, scope);
		int theGravity = evalToInteger(gravity, 0, scope);
		boolean theDraggable = evalToBoolean(draggable,false, scope);

		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				theWidth,
				theHeight,
				windowType,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		layoutParams.gravity = theGravity;

		final WindowManager windowManager = (WindowManager) easy.context.getSystemService(Context.WINDOW_SERVICE);

		theView.setOnTouchListener(new View.OnTouchListener() {

			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Log.i("AOTW", "onTouch action="+event.getAction());
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = layoutParams.x;
						initialY = layoutParams.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						int touchSlop =	ViewConfiguration.get(theView.getContext()).getScaledTouchSlop();
						// Both axes must stay within the slop for the gesture to count as a click.
						if ( Math.abs(event.getRawX() - initialTouchX) <= touchSlop &&
								Math.abs(event.getRawY() -initialTouchY) <= touchSlop) {
							if (onClick != null) {
								// The click runs in a fresh scope that binds the touched view as
								// both view and _ThisView_.
								Scope scope = makeNewScope();
								scope.put("view", v);
								scope.put("_ThisView_", v);
								executeBoxed("onClick", onClick, scope);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						int deltaX = (int)(event.getRawX() - initialTouchX);
						int deltaY = (int)(event.getRawY() - initialTouchY);

						if (Math.abs(deltaX) <= TOUCH_THRESHOLD && Math.abs(deltaY) <= TOUCH_THRESHOLD)
							break;
						// Using 'layoutParams.gravity' here to know the location axis for 'x' and 'y'

						int xReverse = 1;
						int yReverse = 1;

						// Support for side of gravity
						if ((layoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT)
							xReverse = -1;

						// Support for side of gravity
						if ((layoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM)
							yReverse = -1;


						// With right or bottom gravity, x and y count from that edge, so the delta
						// is flipped: initialX 100 and a 30 px drag to the right give x 70.
						layoutParams.x = initialX + (deltaX * xReverse);
						layoutParams.y = initialY + (deltaY * yReverse);
						// x and y change even when the window is not draggable, but only a
						// draggable window is laid out again.
						if (theDraggable) {
							windowManager.updateViewLayout(theView, layoutParams);
							Log.i("AOTW", "onTouch position updated, x="+layoutParams.x+", y="+layoutParams.y);
						}
						break;
				}
				// Consume the event
				return true;
			}
		});

		windowManager.addView(theView, layoutParams);

		scope.putResult(theView);
		return scope.result();
	}
}
