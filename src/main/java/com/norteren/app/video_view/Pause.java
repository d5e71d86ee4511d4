/*
 * Pauses playback on the resolved VideoView and returns the existing scope result.
 */
package com.norteren.app.video_view;

import android.widget.VideoView;

import com.norteren.ab.easy.Scope;

public class Pause extends Common {
    
    @Override
    public Object execute(Scope scope) {
        VideoView vv = getVideoView(scope);
        vv.pause();
        return scope.result();
    }
    
}
