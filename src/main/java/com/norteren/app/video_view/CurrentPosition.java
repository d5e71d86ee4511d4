/*
 * Puts the resolved VideoView's current playback position into the scope as an int.
 */
package com.norteren.app.video_view;

import android.widget.VideoView;

import com.norteren.ab.easy.Scope;

public class CurrentPosition extends Common {
    
    @Override
    public Object execute(Scope scope) {
        VideoView vv = getVideoView(scope);
        int pos = vv.getCurrentPosition();
        if (debug()) debug("position=" + pos);
        scope.putResult(pos);
        return scope.result();
    }
    
}
