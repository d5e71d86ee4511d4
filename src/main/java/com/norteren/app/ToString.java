package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class ToString extends AppObject implements Action {
    public Object execute(Scope scope) {
        // Byte arrays are decoded with the platform charset; null becomes the text "null" rather
        // than a null result.
        Object oValue = executeIfAction(value, scope);
        if (oValue instanceof byte[]) {
            oValue = new String((byte[]) oValue);
        }
        String text = oValue != null ? oValue.toString() : "null";
        scope.putResult(text);
        return text;
    }
    private Action value;
}
