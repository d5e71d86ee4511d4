package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;

import java.util.HashMap;

/**
 * Parses "a|b|c" gravity names at setup and ORs their values, so unknown names fail early rather
 * than at execution.
 */
public class Gravity extends Choice {
    private static final HashMap<String,Integer> textToInt = new HashMap<String,Integer>() {
        {
            put("bottom", 80);
            put("center", 17);
            put("center_horizontal", 1);
            put("center_vertical", 16);
            put("fill", 119);
            put("fill_horizontal", 7);
            put("fill_vertical", 112);
            put("left", 3);
            put("right", 5);
            put("top", 48);
            // Start and end carry an extra bit on top of the left and right values; ORed with them
            // they still read as start or end.
            put("start", 0x800003);
            put("end",   0x800005);
        }
    };

    private int calculatedValue;

    public void setup(Easy easy) {
        super.setup(easy);
        String valueString = getAttributeValue();
        String[] nameArray = valueString.split("\\|");
        int i = 0;
        for (String name : nameArray) {
            Integer value = textToInt.get(name);
            if (value == null) throw new CommonNode.AppError("Unknown value: " + name);
            // OR makes duplicates harmless, e.g. "top|top" stays 48.
            i |= value;
        }
        calculatedValue = i;
    }

    public Object execute(Scope scope) {
        scope.putResult(calculatedValue);
        return scope.result();
    }

    public int getIntValue() {
        return calculatedValue;
    }
}
