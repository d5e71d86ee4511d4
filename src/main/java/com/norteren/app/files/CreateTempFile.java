/*
 * Action that creates an empty temporary file, in the default temporary directory or a given one,
 * and returns it as a java.io.File.
 */
package com.norteren.app.files;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.io.IOException;

public class CreateTempFile extends AppObject implements Action {
    private Action prefix, suffix, directory;

    @Override
    public Object execute(final Scope scope) {
        // The prefix defaults to "tmp", as File.createTempFile requires a prefix of at least three
        // characters; the suffix defaults to "".
        String thePrefix = evalToString(prefix, "tmp", scope);
        String theSuffix = evalToString(suffix, "", scope);
        // The directory may be a File or any CharSequence path; null selects the default
        // temporary-file directory.
        Object theDirectory = executeIfAction(directory, scope);

        java.io.File file;
        try {
            if (theDirectory == null) {
                file = java.io.File.createTempFile(thePrefix, theSuffix);
            } else {
                java.io.File dir;
                if (theDirectory instanceof java.io.File)
                    dir= (java.io.File) theDirectory;
                else if (theDirectory instanceof CharSequence )
                    dir= new java.io.File(theDirectory.toString());
                else
                    throw new CommonNode.AppError("Wrong type: " + typeOf(theDirectory), "directory");
                // createTempFile puts a generated part between prefix and suffix, so prefix "log"
                // and suffix ".txt" give a name like log123.txt that is unique in that directory.
                // An empty suffix, unlike null, leaves the name with no extension.
                file = java.io.File.createTempFile(thePrefix, theSuffix, dir);
            }
        } catch (IOException ex) {
            // An IOException, such as one from a missing or unwritable directory, is rethrown
            // wrapped in AppError.
            throw new CommonNode.AppError(ex);
        }
        if (debug()) {
            debug("Created file: " + file.toString());
        }
        scope.putResult(file);
        return scope.result();
    }
}
