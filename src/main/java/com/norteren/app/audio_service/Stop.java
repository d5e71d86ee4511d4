/*
 * Command "stop": inside the service it calls stopForeground on AudioService; otherwise the
 * command is sent by intent.
 */
package com.norteren.app.audio_service;

import com.norteren.ab.easy.Scope;
import com.norteren.app.AudioService;

public class Stop extends Action {

	@Override
	protected String getCmd() {
		return "stop";
	}

	@Override
	protected void executeInService(Scope scope) {		
		((AudioService) easy.easyService).stopForeground();		
	}

}
