/*
 * Base for audio commands that either run directly inside the target service or are sent to it as
 * a started-service intent. execute resolves the service name to a class and picks one of those
 * two paths. Subclasses supply the command string through getCmd, the in-process work through
 * executeInService, and any extra intent data through addExtras.
 */
package com.norteren.app.audio_service;

import android.content.Intent;

import com.norteren.ab.easy.EasyService;
import com.norteren.ab.easy.Scope;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public abstract class Action extends AppObject implements com.norteren.app.Action {
	
	private com.norteren.app.Action service;
	
	@Override
	public Object execute(Scope scope) {
		// The service name is an own component's simple name, so "PlayerService" resolves to
		// "<package>.PlayerService" (or the runtime's EasyService for "EasyService").
		var theService = evalToString(service, null, scope);
        if (theService == null || theService.length() == 0) {
            throw new CommonNode.AppError("service is null or empty", "service");
        }
        
        var pn = easy.context.getPackageName();
        var cn = easy.ownComponentClass(theService);
        // Already running inside the target service: run the command directly
        if (easy.service != null && easy.service.getClass().getName().equals(cn)) {        	
        	executeInService(scope);
            return scope.result();
        }        
        
        // The class is checked before sending, so a misspelled or non-service name fails here as
        // an AppError rather than producing an intent nothing handles.
        try {
			var c = Class.forName(cn);
			if (!EasyService.class.isAssignableFrom(c)) {
				throw new CommonNode.AppError("Not a service: " + theService, "service");
			}
		} catch (ClassNotFoundException ex) {
			throw new CommonNode.AppError("No service with this name: " + theService, "service");
		}        	        
        
        // Explicit intent addressed to the resolved class in this app's own package; the receiving
        // service reads the command from the "command" extra.
        var intent = new Intent();
		intent.setPackage(pn);
		intent.setClassName(pn, cn);        
		intent.putExtra("command", getCmd());
		addExtras(intent, scope);
		easy.context.startService(intent);
		// startService is asynchronous, so no result is available to the caller on this path.
		return null;
	}

	protected abstract void executeInService(Scope scope);
	
	/**
	 * Hook for subclasses that runs only on the intent path, before startService, so an exception
	 * thrown here means nothing is sent.
	 */
	protected void addExtras(Intent intent, Scope scope) {
		
	}

	protected abstract String getCmd();
	
}
