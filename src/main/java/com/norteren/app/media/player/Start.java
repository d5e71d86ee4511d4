/*
 * Starts or resumes playback; the player must already be prepared.
 */
package com.norteren.app.media.player;

import android.media.MediaPlayer;

import com.norteren.ab.easy.Scope;

public class Start extends PlayerAction {
    @Override
    public Object execute(Scope scope) {
        MediaPlayer mp = getPlayer(scope);
        mp.start();
        if (debug()) debug("Started "+mp);
        return scope.result();
    }
}
