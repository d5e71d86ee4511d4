/*
 * Shows the evaluated message as a toast, long when displayLonger evaluates true and short
 * otherwise; a null message only logs a warning. In both cases the scope result is removed and
 * null returned.
 */
package com.norteren.app;

import android.util.Log;
import android.widget.Toast;

import com.norteren.ab.easy.Scope;

public class ShowToast extends AppObject implements Action {
    public Object execute(Scope scope) {
        String msg = evalToString(message, null, scope);
        if (msg != null) {
            boolean longer = evalToBoolean(displayLonger, false, scope);
            int duration = longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast.makeText(easy.context, msg, duration).show();
        }
        else {
            Log.w("ShowToast", "message is null");
        }
        scope.removeResult();
        return null;
    }
    
    private Action message;
    private BooleanValue displayLonger;
}
