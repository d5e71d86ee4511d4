/*
 * Command "pause": pauses the AudioService player directly when running inside the service,
 * otherwise sends the command by intent.
 */
package com.norteren.app.audio_service;

import com.norteren.ab.easy.Scope;
import com.norteren.app.AudioService;

public class Pause extends Action {

	@Override
	protected String getCmd() {
		return "pause";
	}

	@Override
	protected void executeInService(Scope scope) {
		((AudioService) easy.easyService).pausePlayer();		
	}

}
