/*
 * Puts the AudioService's player into the scope as the result, without sending any intent;
 * easy.easyService must be an AudioService or the cast throws.
 */
package com.norteren.app.audio_service;

import com.norteren.ab.easy.Scope;
import com.norteren.app.AppObject;
import com.norteren.app.AudioService;

public class GetPlayer extends AppObject implements com.norteren.app.Action {

	@Override
	public Object execute(Scope scope) {
		scope.putResult(((AudioService) easy.easyService).getPlayer());
		return scope.result();
	}

}
