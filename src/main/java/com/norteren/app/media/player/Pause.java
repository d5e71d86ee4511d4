/*
 * Pauses the MediaPlayer produced by the inherited player lookup, then returns the scope's result.
 */
package com.norteren.app.media.player;

import android.media.MediaPlayer;

import com.norteren.ab.easy.Scope;

/**
 * The player must be in a state where pausing is allowed, or the MediaPlayer itself throws.
 */
public class Pause extends PlayerAction {
    @Override
    public Object execute(Scope scope) {
        MediaPlayer mp = getPlayer(scope);
        mp.pause();
        if (debug()) debug("Paused "+mp);
        return scope.result();
    }
}
