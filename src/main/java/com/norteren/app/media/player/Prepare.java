/*
 * Prepares the player synchronously, blocking until it is ready.
 */
package com.norteren.app.media.player;

import android.media.MediaPlayer;

import com.norteren.ab.easy.Scope;
import com.norteren.app.CommonNode;

import java.io.IOException;

public class Prepare extends PlayerAction {
    @Override
    public Object execute(Scope scope) {
        MediaPlayer mp = getPlayer(scope);
        // An IOException from prepare is logged when debugging is on and then rethrown as an
        // AppError, so the caller's script sees the failure instead of it being swallowed.
        try {
            mp.prepare();
            if (debug()) debug("Prepared "+mp);
        } catch (IOException ex) {
            if (debug()) debug("Prepare failed for "+mp+": "+ex);
            throw new CommonNode.AppError(ex);
        }
        return scope.result();
    }
}
