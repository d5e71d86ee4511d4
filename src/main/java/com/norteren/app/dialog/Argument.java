/*
 * Puts the string stored under 'argument' in the current dialog's arguments into the scope result,
 * logs it when debugging, and returns it.
 */
package com.norteren.app.dialog;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class Argument extends AppObject implements Action {

	@Override
	public Object execute(Scope scope) {
    	scope.putResult(easy.dialog.getArguments().getString("argument"));
        if (debug()) debug("value=" + scope.result());	
		return scope.result();
	}

}
