/*
 * Shared base for the player actions: it evaluates the configured 'player' action and checks that
 * the result is a MediaPlayer before any subclass touches it.
 */
package com.norteren.app.media.player;

import android.media.MediaPlayer;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public abstract class PlayerAction extends AppObject implements Action {

    private Action player;

    /**
     * The player is evaluated again on every call. Any non-MediaPlayer value, including null,
     * becomes an AppError that names the type it got.
     */
    protected MediaPlayer getPlayer(Scope scope) {
        Object pObj = executeBoxed("player", player, scope);
        if (!(pObj instanceof MediaPlayer))
            throw new CommonNode.AppError("The field 'player' evaluated to a wrong type: "+
                    typeOf(pObj));
        return (MediaPlayer) pObj;
    }
}
