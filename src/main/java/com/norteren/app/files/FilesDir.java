/*
 * Action that returns the app's private internal files directory from the context and stores it as
 * the scope result.
 */
package com.norteren.app.files;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class FilesDir extends AppObject implements Action {
    @Override
    public Object execute(Scope scope) {
        java.io.File dir= easy.context.getFilesDir();
        scope.putResult(dir);
        return scope.result();
    }
}
