/*
 * Sends debug messages to the console through easy unless disabled is true. Each message carries
 * the source node's class name and id along with this node's tag.
 */
package com.norteren.app;

public class Debug extends AppObject {

    private BooleanValue disabled;
    private StringValue tag;

    public void out(AppObject src, String msg, Object... data) {
        if (isDisabled())
            return;
        outArray(src, msg, data);
    }
    
    public boolean isDisabled() {
        // When no disabled value is given, output stays enabled.
        return disabled != null && disabled.getBoolean();
    }

    public String getTag() {
        return tag == null ? "" : tag.getString();
    }
    public void outArray(AppObject src, String msg, Object[] data) {
        if (isDisabled())
            return;
        // Each data item is appended after a space using string conversion, so msg "x" with data
        // [1, null] becomes "x 1 null".
        if (data != null) for (Object d : data) msg += " " + d;
        easy.sendDebugToConsole(easy.getRealClassName(src), src.getNodeId(), getTag(), msg);
    }
}
