/*
 * Forwards device sensor readings to the page in a WebView. JavaScript enables or disables sensors
 * by type number; the chosen Sensor objects are kept in a map and registered with the
 * SensorManager only while the activity is resumed, so the active flag and the map together decide
 * what is listening. Each reading or accuracy change is sent as a JSON string through
 * WebViewHelper.fireEvent.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSSensors implements SensorEventListener, ActivityEventListener {
    private final WebView webView;
    private final SensorManager sensorManager;
    /**
     * Keyed by sensor type; it holds only types for which a default sensor exists.
     */
    private final HashMap<Integer, Sensor> enabledSensors = new HashMap<>();
    /**
     * True between an activity resume and the next pause, and false before the first resume.
     */
    private boolean active;

    public JSSensors(WebView webView) {
        this.webView = webView;
        Activity activity = Utils.toActivity(webView.getContext());
        // Pause and resume arrive here only from an ActivityEventProvider; with any other activity
        // active stays false and enableSensor only records the sensor.
        if (activity instanceof ActivityEventProvider) {
            ((ActivityEventProvider)activity).addActivityEventListener(this);
        }
        sensorManager = (SensorManager) webView.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @JavascriptInterface
    public boolean enableSensor(int type) {
        Sensor sensor = enabledSensors.get(type);
        // Enabling a type twice does nothing and still reports success.
        if (sensor != null) return true;
        sensor = sensorManager.getDefaultSensor(type);
        // false tells the script the device has no sensor of this type.
        if (sensor == null) return false;
        enabledSensors.put(type, sensor);
        // While paused the sensor is only recorded; onActivityResume registers it later.
        if (active) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        return true;
    }
    @JavascriptInterface
    public void disableSensor(int type) {
        Sensor sensor = enabledSensors.remove(type);
        // Unregistering one sensor leaves the other enabled sensors running.
        if (sensor != null) sensorManager.unregisterListener(this, sensor);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("accuracy", event.accuracy);
            jo.put("timestamp", event.timestamp);
            JSONArray ja = new JSONArray();
            // The number of values depends on the sensor type, for example three for an
            // accelerometer.
            for (int i=0; i < event.values.length; i++) {
                ja.put(i,event.values[i]);
            }
            jo.put("values",ja);
            jo.put("sensor", event.sensor.getType());
            WebViewHelper.fireEvent("onSensorChanged", jo.toString(), webView);
        } catch(Throwable ex) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("accuracy", accuracy);
            jo.put("sensor", sensor.getType());
            WebViewHelper.fireEvent("onSensorAccuracyChanged", jo.toString(), webView);
        } catch(Throwable ex) {}
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration conf) {

    }

    @Override
    public void onActivityPause(Activity activity) {
        // Unregisters every sensor at once but keeps the map, so the same sensors are registered
        // again on resume.
        sensorManager.unregisterListener(this);
        active = false;
    }

    @Override
    public void onActivityResume(Activity activity) {
        active = true;
        for (Sensor sensor: enabledSensors.values()) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }
}
