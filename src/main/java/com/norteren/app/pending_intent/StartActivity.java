/*
 * Evaluates an intent, a request code and flags, wraps them in a PendingIntent that starts an
 * activity, and stores it as the scope's result.
 */
package com.norteren.app.pending_intent;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class StartActivity extends AppObject implements Action {
    private Action intent,
            requestCode;
    private Action flags;

    @Override
    public Object execute (Scope scope) {
        Intent theIntent = evalToType(intent, Intent.class, scope);
        int code = evalToInteger(requestCode, 0, scope);
        int theFlags = evalToInteger(flags, 0, scope);
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added when
        // neither flag was given: flags of 0 become FLAG_IMMUTABLE, while FLAG_MUTABLE stays as
        // given.
        if(easy.androidSdk >= Build.VERSION_CODES.S) {
            if ((PendingIntent.FLAG_IMMUTABLE & theFlags) == 0 &&
                    (PendingIntent.FLAG_MUTABLE & theFlags) == 0) {
                theFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
        }
        if(debug()) {
            debug("intent=" + theIntent.toURI() + ", code=" + code + ", flags=" + theFlags);
        }
        PendingIntent pi = PendingIntent.getActivity(easy.context, code, theIntent,
                theFlags);
        scope.putResult(pi);
        return scope.result();
    }

}
