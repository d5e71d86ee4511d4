/*
 * Shares a file through the system chooser, using a content URI built from the package name, the
 * provider suffix and the evaluated path, and a MIME type from easy.files. The send intent, not
 * the chooser, becomes the scope result, and execute returns null.
 */
package com.norteren.app;

import android.net.Uri;

import com.norteren.ab.easy.Scope;

public class ShareAsset extends AppObject implements Action {
    public Object execute(Scope scope) {
        String theFile = evalToString(file, null, scope);
        if (theFile == null || theFile.length() == 0) {
            throw new AppError("The file path is null or empty", "file");
        }
        String authority = easy.context.getPackageName() + "." + provider;
        Uri uri = Uri.parse("content://" + authority + "/" + theFile);
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        String mimeType = easy.files.getFileMimeType(theFile);
        intent.setType(mimeType);
        android.content.Intent chooser = android.content.Intent.createChooser(intent, null);
        easy.context.startActivity(chooser);
        scope.putResult(intent);
        return null;
    }
    private StringValue provider;
    private Action file;
}
