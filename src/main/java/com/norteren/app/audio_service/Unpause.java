/*
 * Command "unpause": starts the AudioService player in-process, or sends the command by intent
 * from outside the service.
 */
package com.norteren.app.audio_service;

import com.norteren.ab.easy.Scope;
import com.norteren.app.AudioService;

public class Unpause extends Action {

	@Override
	protected String getCmd() {
		return "unpause";
	}

	@Override
	protected void executeInService(Scope scope) {
		((AudioService) easy.easyService).startPlayer();		
	}

}
