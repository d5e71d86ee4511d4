/*
 * Action that turns a file into a content URI served by a FileProvider so the file can be shared
 * with other apps. The file comes from the file action and the authority from fileProvider. An
 * optional display name is passed through to the androidx FileProvider.
 */
package com.norteren.app.files;

import android.net.Uri;
import android.util.Log;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.FileProvider;

public class GetUri extends AppObject implements Action {

    // The file may also be given as a string path
    private Action file, fileProvider, displayName;

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        // Logs each setup at info level regardless of debug mode.
        Log.i("GetUri", "Setup, easy=" + easy);
    }

    @Override
    public Object execute(Scope scope) {
        // The file action runs boxed, and its value is read back from the scope result.
        executeBoxed("file", file, scope);
        Object theFile= scope.result();
        java.io.File f;
        if (theFile instanceof String)
            f= new java.io.File((String) theFile);
        else if (theFile instanceof java.io.File)
            f= (java.io.File) theFile;
        else
            throw new CommonNode.AppError("Wrong type for file: " + typeOf(theFile));
        if (debug()) {
            debug("file: " + f.toString());
        }
        String theFileProvider= evalToString(fileProvider, null, scope);
        if (theFileProvider== null)
            throw new CommonNode.AppError("Wrong value for fileProvider");
        String authority;
        // A fileProvider containing a dot is an authority, and a leading dot appends it to the
        // package name, so ".files" in package a.b gives a.b.files. A name without a dot is looked
        // up as a FileProvider feature of the app, which supplies the authority.
        if (theFileProvider.contains(".")) {
            authority= theFileProvider.startsWith(".") ?
                    easy.appContext.getPackageName() + theFileProvider
                    : theFileProvider;
                } else {
                    FileProvider provider= easy.app.findFeature(theFileProvider, FileProvider.class);
                    if (provider== null)
                        throw new CommonNode.AppError("No file provider with name: " + theFileProvider);
                    authority= provider.getAuthority(easy);
                }
        if (debug()) {
            debug("authority: " + authority);
        }

        String theDisplayName= evalToString(displayName, null, scope);
        // A displayName that is set but evaluates to null still logs here, and then the call
        // without a display name is used.
        if (displayName != null && debug()) {
            debug("displayName: " + theDisplayName);
        }
        Uri uri;
        // getUriForFile throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        if (theDisplayName != null )
            uri= androidx.core.content.FileProvider
                    .getUriForFile(easy.appContext, authority, f, theDisplayName);
        else
            uri= androidx.core.content.FileProvider
                    .getUriForFile(easy.appContext, authority, f);
        if (debug()) {
            debug("uri=" + uri.toString());
        }
        scope.putResult(uri);
        return scope.result();
    }
}
