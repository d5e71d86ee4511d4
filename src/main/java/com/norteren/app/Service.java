/*
 * Bridges Android service lifecycle callbacks to optional actions. setup runs onCreate in a new
 * scope after base setup. onStartCommand exposes intent, flags and startId in a fresh scope and
 * reads the start mode back from that scope's result. onDestroy runs its action in a new scope.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.app.Component;
import com.norteren.app.intent.Filter;
import com.norteren.app.service.Features;
import com.norteren.app.service.ForegroundType;

public class Service extends Component {
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        if (debug()) debug("created");
        Scope scope = makeNewScope();
        if (onCreate != null) {
            executeBoxed("Service.onCreate", onCreate, scope);
        }
    }
    
    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        if (debug()) {
            // A null intent, as on a sticky restart, is shown as null.
            debug("onStartCommand intent=" + (intent == null ? null : intent.toUri(0)) + 
                ", flags=" + Integer.toHexString(flags) + 
                ", startId=" + startId);
        }
        // START_NOT_STICKY is returned when no action is set or when its result is not an Integer.
        int startMode = android.app.Service.START_NOT_STICKY;
        if (onStartCommand != null) {
            Scope scope = makeNewScope();
            scope.put("intent", intent);
            scope.put("flags", flags);
            scope.put("startId", startId);
            executeBoxed("Service.onStartCommand", onStartCommand, scope);
            Object result = scope.result();
            // Example: an action leaving 1 (START_STICKY) as its result makes the service return
            // 1, while a String result is ignored and the default stays.
            if (result instanceof Integer) {
                startMode = (Integer) result;
            }
        }
        return startMode;
    }

    public void onDestroy() {
        if (debug()) {
            debug("onDestroy");
        }
        if (onDestroy != null) {
            executeBoxed("Service.onDestroy", onDestroy, makeNewScope());
        }
    }
    
    private Action onCreate;
    private Action onStartCommand;
    private Action onDestroy;
    private Features features;
    private Filter intentFilter;
    private StringValue permission;
    private BooleanValue exported;
    private ForegroundType foregroundType;
}
