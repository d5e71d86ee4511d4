/*
 * Lazily compiles the text from getText with Rhino, naming it after getSourceName, then runs the
 * compiled script against the scope. The script's return value becomes the scope result;
 * exceptions are logged under debug and rethrown.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public abstract class Script extends AppObject implements Action {
    public abstract String getSourceName();
    public abstract String getText();
    
    public Object executeCommon(Scope scope) {
        // Compiled once per instance and cached, so later calls skip getText and changes to the
        // text after the first run have no effect.
        if (compiled == null) {
            String text = getText();
            String source = getSourceName();
            compiled = easy.cx()
            .compileString(text, source, 1, null);
        }
        if (debug()) {
            debug("start");
        }
        try {
            scope.putResult(compiled.exec(easy.cx(), scope.toScriptable())); 
        } catch (Throwable ex) {
            if (debug()) {
                debug("Exception: " + ex);
            }
            throw ex;
        }
        if (debug()) {
            debug("end, result=" + scope.result());
        }
        return scope.result();
    }
    private org.mozilla.javascript.Script compiled;
}
