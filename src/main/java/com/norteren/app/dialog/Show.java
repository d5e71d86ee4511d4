package com.norteren.app.dialog;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.Dialog;
import com.norteren.app.StringValue;

/**
 * Shows an alert dialog
 */
public class Show extends AppObject implements Action {
	private StringValue dialog;
    private Action argument;

    @Override
    public Object execute(Scope scope) {
    	String theDialog = evalToString(dialog, null, scope);
        if (theDialog == null) 
        	throw new AppError("The dialog name is null", "dialog");
    	// The name is resolved at show time as the fragment resolves it: the activity's, then the app's.
    	Dialog d = easy.findFeature(theDialog, Dialog.class);
        if (d == null) 
        	throw new AppError("No dialog with name: " + theDialog, "dialog");
        Object theArg = executeIfAction(argument, scope);
        // Without an argument the value left in the bundle from an earlier show remains in place.
        if (theArg != null) 
        	d.getArguments().putString("argument", theArg.toString());
       	d.show();
        // Returns the scope itself without putting a result.
        return scope;
    }
}
