/*
 * Starts preparing the player without blocking; the MediaPlayer finishes the preparation on its
 * own.
 */
package com.norteren.app.media.player;

import android.media.MediaPlayer;

import com.norteren.ab.easy.Scope;

public class PrepareAsync  extends PlayerAction {
    @Override
    public Object execute(Scope scope) {
        MediaPlayer mp = getPlayer(scope);
        // The action returns before the player is ready, so calling Start right after it may find
        // the player unprepared.
        mp.prepareAsync();
        if (debug()) debug("PrepareAsync "+mp);
        return scope.result();
    }
}
