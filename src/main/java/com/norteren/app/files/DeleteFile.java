/*
 * Action that deletes a file or a whole directory tree and returns whether something was actually
 * removed.
 */
package com.norteren.app.files;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class DeleteFile extends AppObject implements Action {
    private Action file;

    @Override
    public Object execute(Scope scope) {
        Object theFile= executeIfAction(file, scope);
        // A String is taken as a path; anything other than a File, null included, is an AppError.
        if (theFile instanceof String)
            theFile = new java.io.File(theFile.toString());
        if (!(theFile instanceof java.io.File)) {
            throw new CommonNode.AppError("Wrong type: " + typeOf(theFile), "file");
        }
        java.io.File f= (java.io.File) theFile;
        // existed is sampled first, so a path that never existed reports false rather than
        // success.
        boolean existed= f.exists();
        deleteFileOrFolder(f);
        boolean deleted= existed && !f.exists();
        if (debug()) {
            debug("File " + (deleted ? "" : "NOT") + " deleted: " + f);
        }
        scope.putResult(deleted);
        return scope.result();
    }

    /**
     * Deletes children depth first because File.delete fails on a non-empty directory; individual
     * failures are ignored and show only in the final exists check.
     */
    private void deleteFileOrFolder(java.io.File f) {
        if (!f.exists())
            return;
        if (f.isDirectory()) {
            java.io.File[] list= f.listFiles();
            // listFiles returns null on an I/O error; deleting the directory itself is still
            // attempted.
            if (list != null) {
                for (int i= 0; i < list.length; i++) {
                    java.io.File child= list[i];
                    deleteFileOrFolder(child);
                }
            }
        }
        f.delete();
    }
}
