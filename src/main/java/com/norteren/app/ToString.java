/*
 * Evaluates value and stores its text as the scope result. Byte arrays are decoded with the
 * default charset, and null becomes the string "null".
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class ToString extends AppObject implements Action {
    public Object execute(Scope scope) {
        Object theValue = executeIfAction(value, scope);
        if (theValue instanceof byte[]) {
            theValue = new String((byte[]) theValue);
        }
        String text = theValue != null ? theValue.toString() : "null";
        scope.putResult(text);
        return text;
    }
    private Action value;
}
