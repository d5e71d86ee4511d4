/*
 * Adds a prepared listener to the Android video view. When media is ready it attaches a
 * MediaController if controls evaluates to true, then runs onPrepared with the view and
 * MediaPlayer in scope.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class VideoView extends SurfaceView {

	private Action controls;
	private Action onPrepared;

	@Override
	protected void setupView(android.view.View view, Scope scope) {
		super.setupView(view, scope);
		final android.widget.VideoView videoView = (android.widget.VideoView)view;
		videoView.setOnPreparedListener(mp -> {
				if (debug()) debug("prepared");
				if (controls != null) {
					// Evaluated at prepare time in the setup scope captured by the lambda; the
					// null default makes a non-boolean result throw.
					Boolean theControls = evalToBoolean(controls, null, scope);
					if (theControls == null) {
						throw new CommonNode.AppError("The field 'controls' evaluated to a non-boolean value");
					}
					if (theControls) {
						android.widget.MediaController mc = new android.widget.MediaController(view.getContext());
						// The controller's id is looked up by resource name in the app package.
						mc.setId(easy.resources.getIdentifier("mediaController", "id", easy.appContext.getPackageName()));
						videoView.setMediaController(mc);
					}
				}
				if (onPrepared != null) {
					// onPrepared sees the view under both "view" and "_ThisView_", and the player
					// as "mp".
					Scope sc = makeNewScope();
					sc.put("view", videoView);
					sc.put("_ThisView_", videoView);
					sc.put("mp", mp);
					executeBoxed("onPrepared", onPrepared, sc);
				}
			});
	}

}
