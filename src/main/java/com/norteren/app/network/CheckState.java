/*
 * Checks the active network and runs the configured branch actions. With no active network only
 * ifNotConnected runs. Otherwise ifConnected runs first, then ifWifiConnected and
 * ifMobileConnected each run if the network's capabilities report that transport, so both may run.
 */
package com.norteren.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class CheckState extends AppObject implements Action {

    private Action ifConnected;
    private Action ifNotConnected;
    private Action ifWifiConnected;
    private Action ifMobileConnected;

    /**
     * Every branch runs with the caller's scope, and the action always returns null whatever
     * branch ran.
     */
    @Override
    public Object execute(Scope scope) {
        ConnectivityManager connectivityManager = 
            (ConnectivityManager) easy.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network net = connectivityManager.getActiveNetwork();
        // getActiveNetwork returns null when no default network exists, which is how "not
        // connected" is decided.
        if (net == null) {
            if (debug()) debug("Not connected");
            if (ifNotConnected != null)
                executeBoxed("CheckState.ifNotConnected", ifNotConnected, scope);
        } else {
            if (debug()) debug("Connected");
            if (ifConnected != null)
                executeBoxed("CheckState.ifConnected", ifConnected, scope);
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(net);
            // The "Wifi" and "Mobile" debug lines appear whenever a handler is configured, before
            // the transport itself is tested.
            if (ifWifiConnected != null) {
                if (debug()) debug("Wifi");
                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    executeBoxed("CheckState.ifWifiConnected", ifWifiConnected, scope);
            }
            if (ifMobileConnected != null) {
                if (debug()) debug("Mobile");
                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    executeBoxed("CheckState.ifMobileConnected", ifMobileConnected, scope);
            }
        }
        return null;
    }
}
