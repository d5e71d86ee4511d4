/*
 * Reads the attribute text once at setup as a list of gravity names split on "|", and ORs their
 * Android Gravity constants into one int. execute puts that int in the scope result, and
 * getIntValue returns it.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;

import java.util.HashMap;

public class Gravity extends Choice {
    /**
     * Overlapping flags combine by OR, so "fill|center" gives 0x77 | 0x11 = 0x77, the same as
     * "fill".
     */
    private static final HashMap<String,Integer> textToInt = new HashMap<String,Integer>() {
        {
            put("bottom", android.view.Gravity.BOTTOM);
            put("center", android.view.Gravity.CENTER);
            put("center_horizontal", android.view.Gravity.CENTER_HORIZONTAL);
            put("center_vertical", android.view.Gravity.CENTER_VERTICAL);
            put("fill", android.view.Gravity.FILL);
            put("fill_horizontal", android.view.Gravity.FILL_HORIZONTAL);
            put("fill_vertical", android.view.Gravity.FILL_VERTICAL);
            put("left", android.view.Gravity.LEFT);
            put("right", android.view.Gravity.RIGHT);
            put("top", android.view.Gravity.TOP);
            put("start", android.view.Gravity.START);
            put("end",   android.view.Gravity.END);
        }
    };

    private int calculatedValue;

    public void setup(Easy easy) {
        super.setup(easy);
        String valueString = getAttributeValue();
        // Example: "center_horizontal|top" gives 0x01 | 0x30 = 0x31. Names must match exactly, so
        // "top | left" throws on "top ", and an empty attribute splits into one empty name and
        // throws.
        String[] nameArray = valueString.split("\\|");
        int gravity = 0;
        for (String name : nameArray) {
            Integer value = textToInt.get(name);
            if (value == null) throw new CommonNode.AppError("Unknown value: " + name);
            gravity |= value;
        }
        calculatedValue = gravity;
    }

    public Object execute(Scope scope) {
        scope.putResult(calculatedValue);
        return scope.result();
    }

    public int getIntValue() {
        return calculatedValue;
    }
}
