/*
 * Runs body and routes any throwable except ReturnException to onError, with the throwable stored
 * in the scope as error. When no onError is set, the throwable is rethrown. onDone runs afterwards
 * in every case, and the scope result left after all steps is returned.
 */
package com.norteren.app;

import com.norteren.ab.easy.ReturnException;
import com.norteren.ab.easy.Scope;

public class Try extends AppObject implements Action {
    public Object execute(Scope scope) {
        try {
            if (body != null) {
                if (debug()) {
                    debug("Executing the body");
                }
                executeBoxed("body", body, scope);
                if (debug()) {
                    debug("The body execution finished, result=" + scope.result());
                }
            }
            else {
                if (debug()) {
                    debug("The body is null");
                }
            }
        } 
        catch (Throwable ex) {
            // ReturnException is how Return unwinds, so it passes through untouched; without this
            // check, onError would receive it as if it were an error.
            if (ex instanceof ReturnException) {
                throw ex;
            }
            if (debug()) {
                debug("Caught: " + ex.toString());
            }
            if (onError != null) {
                if (debug()) {
                    debug("Executing onError");
                }
                // Stored in the same scope passed to body, so onError, and onDone after it, can
                // read error.
                scope.put("error", ex);
                executeBoxed("onError", onError, scope);
                if (debug()) {
                    debug("onError execution finished, result=" + scope.result());
                }
            }
            else {
                if (debug()) {
                    debug("onError is null, throwing the exception");
                }
                throw ex;
            }
        }
        finally {
            // Runs after a normal body, a handled error or a rethrow alike; if onDone itself
            // throws, that exception replaces any pending one.
            if (onDone != null) {
                if (debug()) {
                    debug("Executing onDone");
                }
                executeBoxed("onDone", onDone, scope);
                if (debug()) {
                    debug("onDone execution finished, result=" + scope.result());
                }
            }
        }
        return scope.result();
    }

    private Action body;
    private Action onError;
    private Action onDone;
}
