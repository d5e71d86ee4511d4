/*
 * Turns a pipe-separated text attribute of foreground service type names into the combined Android
 * ServiceInfo bit mask. setup parses the attribute once and caches the mask. execute and
 * getIntValue then hand back that cached number, so setup must run before either of them.
 */
package com.norteren.app.service;

import android.content.pm.ServiceInfo;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Choice;
import com.norteren.app.CommonNode;

import java.util.HashMap;

public class ForegroundType extends Choice {

    /**
     * Maps each accepted name to its ServiceInfo flag; the lookup is case-sensitive, so "Camera"
     * is not accepted.
     */
    private static final HashMap<String, Integer> textToInt = new HashMap<String, Integer>() {{
        put("camera", ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
        put("connectedDevice", ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        put("dataSync", ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        put("health", ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH);
        put("location", ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        put("mediaPlayback", ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        put("mediaProjection", ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        put("microphone", ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        put("phoneCall", ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        put("remoteMessaging", ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
        put("shortService", ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        put("specialUse", ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        put("systemExempted", ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }};

    private int calculatedValue;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        // Example: "camera|location" splits into two names whose flags are ORed together; a
        // repeated name sets the same bit again and changes nothing.
        String[] parts = getAttributeValue().split("\\|");
        int value = 0;
        for (String part: parts) {
            Integer bit = textToInt.get(part);
            if (bit == null) {
                // Any unknown piece stops setup, including the empty piece that "camera||location"
                // produces between the two bars.
                throw new CommonNode.AppError("Unknown value: " + part);
            }
            value |= bit;
        }
        calculatedValue = value;
    }

    @Override
    public Object execute(Scope scope) {
        // Publishes the cached mask as the scope result and returns that result.
        scope.putResult(calculatedValue);
        return scope.result();
    }
    public int getIntValue() {
        return calculatedValue;
    }
}
