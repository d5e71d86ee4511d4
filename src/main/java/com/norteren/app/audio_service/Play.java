/*
 * Sends or runs the "play" command with a required source string. The source travels as the
 * "source" extra on the intent path, or goes straight to AudioService.play when already inside the
 * service.
 */
package com.norteren.app.audio_service;

import android.content.Intent;

import com.norteren.ab.easy.Scope;
import com.norteren.app.AudioService;
import com.norteren.app.CommonNode;

public class Play extends Action {

	private com.norteren.app.Action source;

	@Override
	protected String getCmd() {
		return "play";
	}
	
	/**
	 * Evaluated separately on each path; a null or empty source fails before any intent is sent,
	 * because addExtras runs before startService.
	 */
	private String getSource(Scope scope) {
		var theSource = evalToString(source, null, scope);
        if (theSource == null || theSource.length() == 0) {
            throw new CommonNode.AppError("The source is null or empty", "source");
        }
        return theSource;
	}

	@Override
	protected void addExtras(Intent intent, Scope scope) {
		super.addExtras(intent, scope);
		intent.putExtra("source", getSource(scope));
	}

	@Override
	protected void executeInService(Scope scope) {
		((AudioService) easy.easyService).play(getSource(scope));		
	}
}
