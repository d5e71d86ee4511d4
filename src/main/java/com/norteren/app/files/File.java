/*
 * Action that builds a java.io.File from a name and an optional parent, without touching the file
 * system.
 */
package com.norteren.app.files;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class File extends AppObject implements Action {

    private Action parent, name;

    @Override
    public Object execute(Scope scope) {
        String theName= evalToString(name, null, scope);
        if (theName== null || theName.length() == 0)
            throw new CommonNode.AppError("The name is null or empty", "name");
        Object theParent= executeIfAction(parent, scope);
        // A String parent is a path; for example, parent "/data" and name "a.txt" give
        // /data/a.txt, while a null parent leaves the name alone as the path.
        if (theParent instanceof String)
            theParent = new java.io.File(theParent.toString());
        java.io.File file;
        if (theParent == null) {
            file = new java.io.File(theName);
        } else if (theParent instanceof java.io.File) {
            file = new java.io.File((java.io.File) theParent, theName);
        } else {
            // Null was handled above, so only values of other types reach this error.
            throw new CommonNode.AppError("Wrong type: " + typeOf(theParent), "parent");
        }
        if (debug()) {
            debug("file: " + file);
        }
        scope.putResult(file);
        return scope.result();
    }
}
