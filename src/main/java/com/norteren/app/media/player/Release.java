/*
 * Releases the MediaPlayer; after this the player object cannot be used again.
 */
package com.norteren.app.media.player;

import android.media.MediaPlayer;

import com.norteren.ab.easy.Scope;

public class Release extends PlayerAction {
    @Override
    public Object execute(Scope scope) {
        MediaPlayer mp = getPlayer(scope);
        mp.release();
        if (debug()) debug("Released "+mp);
        return scope.result();
    }
}
