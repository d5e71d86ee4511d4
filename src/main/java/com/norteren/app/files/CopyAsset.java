/*
 * Action that copies an asset path to a destination on a background thread and returns at once
 * with the scope's current result. Completion runs onDone on the main thread. Any failure runs
 * onError on the main thread, with the exception as "error" in a child scope.
 */
package com.norteren.app.files;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class CopyAsset extends AppObject implements Action {
    private Action from, to;
    private Action onError, onDone;

    @Override
    public Object execute(final Scope scope) {
        // Arguments are evaluated on the calling thread before the worker starts, so the worker
        // sees fixed values.
        final String theFrom = evalToString(from, null, scope);
        final Object theTo = executeIfAction(to, scope);
        // Only the destination is checked; it is later passed as its toString, so a File or a path
        // string both work.
        if (theTo == null)
            throw new CommonNode.AppError("The destination is null", "to");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (debug()) {
                        debug("Copying from " + theFrom + " to " + theTo);
                    }
                    easy.files.copyAssets(theFrom, theTo.toString());
                    if (debug()) {
                        debug("Done");
                    }
                    if (onDone != null) {
                        easy.executeOnMainThread(onDone, scope);
                    }
                } catch (final Throwable ex) {
                    if (debug()) {
                        debug("Error " + ex.toString());
                    }
                    if (onError != null) {
                        easy.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Scope sc = makeNewScope(scope);
                                sc.put("error", ex);
                                executeBoxed("onError", onError, sc);
                            }
                        });
                    }
                }
            }
        };
        Thread th= new Thread(runnable);
        th.start();

        // The result says nothing about the copy, which has not finished yet.
        return scope.result();
    }
}
