/*
 * Action that creates a directory and any missing parents, returning it as a File.
 */
package com.norteren.app.files;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class MakeDir extends AppObject implements Action {
    private Action file;

    @Override
    public Object execute(Scope scope) {
        Object theFile= executeIfAction(file, scope);
        // A String is a path; other non-File values, null included, raise AppError.
        if (theFile instanceof String)
            theFile = new java.io.File(theFile.toString());
        if (!(theFile instanceof java.io.File)) {
            throw new CommonNode.AppError("Wrong type: " + typeOf(theFile), "file");
        }
        java.io.File f= (java.io.File) theFile;
        // The returned File is the same whether mkdirs created the directory or it already
        // existed.
        f.mkdirs();
        if (debug()) {
            debug("Directory created: " + f);
        }
        scope.putResult(f);
        return scope.result();
    }
}
