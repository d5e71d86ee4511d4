/*
 * Command "toggle": toggles the AudioService player in-process, or sends the command by intent
 * from outside the service.
 */
package com.norteren.app.audio_service;

import com.norteren.ab.easy.Scope;
import com.norteren.app.AudioService;

public class Toggle extends Action {

	@Override
	protected String getCmd() {
		return "toggle";
	}

	@Override
	protected void executeInService(Scope scope) {
		((AudioService) easy.easyService).togglePlayer();		
	}

}
