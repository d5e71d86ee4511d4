/*
 * Stops playback; a stopped player must be prepared again before it can start.
 */
package com.norteren.app.media.player;

import android.media.MediaPlayer;

import com.norteren.ab.easy.Scope;

public class Stop extends PlayerAction {
    @Override
    public Object execute(Scope scope) {
        MediaPlayer mp = getPlayer(scope);
        mp.stop();
        if (debug()) debug("Stopped "+mp);
        return scope.result();
    }
}
