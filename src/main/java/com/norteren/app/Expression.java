/*
 * A script whose source is the text value and whose source name is "Expression". Execution goes
 * through Script.executeCommon, and the trace text appends the source.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class Expression extends Script {

    private StringValue text;

    @Override
    public String getText() {
        return text.getString();
    }

    @Override
    public String getSourceName(){
        return "Expression";
    }

    @Override
    public Object execute(Scope scope) {
        return super.executeCommon(scope);
    }

    @Override
    public String getTraceText(){
        return super.getTraceText() + " " + text.getString();
    }
}
