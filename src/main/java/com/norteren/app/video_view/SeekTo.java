/*
 * Seeks the resolved VideoView to the integer position and puts that position in the scope as the
 * result.
 */
package com.norteren.app.video_view;

import android.widget.VideoView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

public class SeekTo extends Common {

	@Override
	public Object execute(Scope scope) {
        // The view is resolved before the position, so a bad view fails first.
        VideoView vv = getVideoView(scope);
        
        Integer thePos = evalToInteger(position, null, scope);
        if (thePos == null)
            throw new AppError("The field 'position' must be an integer");
        vv.seekTo(thePos);
        scope.putResult(thePos);
        if (debug())
            debug("set position " + thePos + ", getCurrentPosition() returns " + vv.getCurrentPosition());
        return scope.result();
	}

	private Action position;
    
}
