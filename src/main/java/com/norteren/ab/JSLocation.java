/*
 * Bridges LocationManager to JavaScript in a WebView. The query methods return JSON strings, or an
 * object with an "error" key. requestLocationUpdates registers this same object as the listener
 * for every provider. Each listener callback builds JSON and hands it, with an event name, to
 * WebViewHelper.fireEvent for the stored WebView. Because one listener serves all providers,
 * stopLocationUpdates and activity destruction cancel every provider's updates at once.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSLocation implements ActivityEventListener, LocationListener {

    private final LocationManager locationManager;
    private final HashSet<String> providers = new HashSet<>();

    /**
     * The activity from Utils.toActivity is used both for lifecycle registration, which happens
     * only when it is an ActivityEventProvider, and for the location service lookup.
     */
    public JSLocation(WebView webView) {
        this.webView = webView;

        Activity activity = Utils.toActivity(webView.getContext());
        if (activity instanceof ActivityEventProvider) {
            ActivityEventProvider ap = (ActivityEventProvider) activity;
            ap.addActivityEventListener(this);
        }
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns null for a null location. The "extras" key is added only when the location carries a
     * Bundle, and that Bundle is converted through JSIntent.
     */
    private JSONObject locationToJSON(Location loc) {
        if (loc == null) return null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("accuracy", loc.getAccuracy());
            jo.put("altitude", loc.getAltitude());
            jo.put("bearing", loc.getBearing());
            jo.put("elapsedRealtimeNanos", loc.getElapsedRealtimeNanos());
            Bundle extras = loc.getExtras();
            if (extras != null)
                jo.put("extras", JSIntent.bundleToJSONObject(extras));
            jo.put("latitude", loc.getLatitude());
            jo.put("longitude", loc.getLongitude());
            jo.put("provider", loc.getProvider());
            jo.put("speed", loc.getSpeed());
            jo.put("time", loc.getTime());
            return jo;
        } catch (JSONException ex) {
            throw new Error(ex); // should never happen
        }
    }

    @JavascriptInterface
    public
    String getLastKnownLocation(String provider) {
        try {
            // A provider with no cached fix yields a null string rather than an error object.
            Location loc = locationManager.getLastKnownLocation(provider);
            if (loc == null) return null;
            return locationToJSON(loc).toString();
        } catch (SecurityException e) {
            // Permission and unknown-provider failures are returned to JavaScript as an "error"
            // object naming the provider instead of being thrown.
            return "{\"error\":\"No permission to get location from provider '" + provider + "'\"}";
        } catch (IllegalArgumentException e) {
            return "{\"error\":\"Location provider '" + provider + "' does not exist\"}";
        }
    }

    @JavascriptInterface
    public
    String requestLocationUpdates(String provider, long minTime, float distanceFilter) {
        try {
            locationManager.requestLocationUpdates(provider, minTime, distanceFilter, this);
            // A set, so asking for the same provider twice records it once.
            providers.add(provider);
            // The caller tells success from failure by whether "error" is present.
            return "{}"; // empty result = success
        } catch (SecurityException e) {
            return "{\"error\":\"No permission to get location from provider '" + provider + "'\"}";
        } catch (IllegalArgumentException e) {
            return "{\"error\":\"Location provider '" + provider + "' does not exist\"}";
        } catch (RuntimeException ex) {
            Log.e("JSLocation", "error", ex);
            throw new Error(ex);
        }
    }

    @JavascriptInterface
    public
    void stopLocationUpdates() {
        // Removing this one listener cancels updates for all providers requested so far.
        locationManager.removeUpdates(this);
    }

    @JavascriptInterface
    public
    boolean isProviderEnabled(String provider){
        try {
            // Any exception also gives false, so false means either disabled or unavailable.
            return locationManager.isProviderEnabled(provider);
        }
        catch (Throwable e) {
            return false;
        }
    }

    @JavascriptInterface
    public
    String getProviders(boolean enabledOnly){
        try {
            // A failure yields an empty JSON array, which looks the same as having no providers.
            List<String> list = locationManager.getProviders(enabledOnly);
            JSONArray ja = new JSONArray(list);
            return ja.toString();
        }
        catch( Throwable e){
            return "[]";
        }
    }

    private final WebView webView;


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Stops all updates when the hosting activity is destroyed. This runs only if the
        // constructor managed to register with an ActivityEventProvider.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onConfigurationChanged( Activity activity,  Configuration conf) {

    }

    // LocationListener implementation

    @Override
    public void onLocationChanged(Location l) {
        // Each fix reaches the page as a "locationChanged" event whose payload is the JSON from
        // locationToJSON.
        WebViewHelper.fireEvent("locationChanged", locationToJSON(l).toString(), webView);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("provider", provider);
            jo.put("status", status);
            // Extras are included only when present, matching locationToJSON.
            if (extras != null)
                jo.put("extras", JSIntent.bundleToJSONObject(extras));
            WebViewHelper.fireEvent("locationProviderStatusChanged", jo.toString(), webView);
        } catch (JSONException e) { // ignore
        }
    }

    @Override
    public void onProviderEnabled( String provider) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("provider", provider);
            WebViewHelper.fireEvent("locationProviderEnabled", jo.toString(), webView);
        } catch (JSONException e) { // ignore
        }
    }

    @Override
    public void onProviderDisabled( String provider) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("provider", provider);
            WebViewHelper.fireEvent("locationProviderDisabled", jo.toString(), webView);
        } catch (JSONException e) { // ignore
        }
    }
}
