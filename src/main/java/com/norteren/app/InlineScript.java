/*
 * Supplies script text from the code attribute, and "InlineScript" as its source name, to Script,
 * whose executeCommon runs it.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class InlineScript extends Script {
    private StringValue code;

    public String getText() {
        return code.getString();
    }

    public String getSourceName() {
        return "InlineScript";
    }

    public Object execute(Scope scope) {
        return super.executeCommon(scope);
    }
}
