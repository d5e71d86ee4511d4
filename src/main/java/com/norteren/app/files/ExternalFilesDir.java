/*
 * Action that returns the app's primary external files directory, with null meaning no subtype;
 * the result can be null when external storage is unavailable.
 */
package com.norteren.app.files;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class ExternalFilesDir extends AppObject implements Action {
    @Override
    public Object execute(Scope scope) {
        java.io.File dir= easy.context.getExternalFilesDir(null);
        scope.putResult(dir);
        return scope.result();
    }
}
