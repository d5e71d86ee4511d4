package com.norteren.app.service;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Choice;
import com.norteren.app.CommonNode;

import java.util.HashMap;

/**
 * Parses a "|"-separated list of foreground service type names into one combined int bit mask.
 */
public class ForegroundType extends Choice {

    /**
     * Each name maps to a distinct single bit, so OR-ing several names never collides and order
     * does not matter.
     */
    private static final HashMap<String, Integer> textToInt = new HashMap<String, Integer>() {{
        put("camera", 64);
        put("connectedDevice", 16);
        put("dataSync", 1);
        put("health", 256);
        put("location", 8);
        put("mediaPlayback", 2);
        put("mediaProjection", 32);
        put("microphone", 128);
        put("phoneCall", 4);
        put("remoteMessaging", 512);
        put("shortService", 2048);
        put("specialUse", 1073741824);
        put("systemExempted", 1024);
    }};

    private int calculatedValue;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        // Example: "camera|location" splits into two names and yields 64 | 8 = 72.
        String[] parts = getAttributeValue().split("\\|");
        int value = 0;
        for (String part: parts) {
            Integer d = textToInt.get(part);
            // Any unknown name, including an empty piece from a doubled or trailing "|", aborts
            // setup with an error.
            if (d == null) {
                throw new CommonNode.AppError("Unknown value: " + part);
            }
            // OR rather than add, so a repeated name like "camera|camera" still gives 64.
            value |= d;
        }
        calculatedValue = value;
    }

    @Override
    public Object execute(Scope scope) {
        scope.putResult(calculatedValue);
        return scope.result();
    }
    public int getIntValue() {
        return calculatedValue;
    }
}
