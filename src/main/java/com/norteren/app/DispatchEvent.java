/*
 * Evaluates an event name and data and dispatches the event either inside the app's event system
 * or as an app-wide broadcast. The data is first turned into a parameter list. An app-wide event
 * goes out as an Intent restricted to this app's package, carrying the name and the parameters as
 * text. Otherwise easy.events handles the event and its return value becomes the result.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;

import org.mozilla.javascript.NativeArray;

public class DispatchEvent extends AppObject implements Action {

    private BooleanValue appWide;
    private Action data,name;

    @Override
    public Object execute(Scope scope) {
        String theName = evalToString(name, null, scope);
        // Both a null name and an empty name throw AppError.
        if(theName == null || theName.length() == 0) {
            throw new AppError("The name is null or empty", "name");
        }
        Object theData = executeIfAction(data, scope);

        // A JavaScript array is spread, so [1, "a"] gives two parameters. Any other non-null value
        // gives one parameter, and null gives none.
        Object[] params;
        if(theData instanceof NativeArray) {
            NativeArray array = (NativeArray)theData;
            int n = (int)array.getLength();
            params = new Object[n];
            for(int i=0;i<n;i++) {
                params[i] = array.get(i, array);
            }
        } else if(theData != null) {
            params = new Object[1];
            params[0] = theData;
        } else {
            params = new Object[0];
        }
        // When appWide is not set, the event is local.
        boolean theAppWide = evalToBoolean(appWide, false, scope);
        if(debug()) {
            debug("Dispatching event '"+theName+"', data="+theData+", appWide="+theAppWide);
        }
        if(theAppWide) {
            android.content.Intent intent = new android.content.Intent(Easy.ACTION_EVENT_BROADCAST);
            intent.putExtra("name", theName);
            String[] stringParams = new String[params.length];
            for(int i=0;i<params.length;i++) {
                // String concatenation turns a null parameter into "null" instead of failing.
                stringParams[i] = "" + params[i];
            }
            intent.putExtra("data", stringParams);
            intent.setPackage(easy.appContext.getPackageName());
            easy.context.sendBroadcast(intent);
            // The result is true once the broadcast is sent, whatever receives it.
            scope.putResult(true);
        } else {
            scope.putResult(easy.events.onEvent(theName, params));
        }
        return scope.result();
    }
}
