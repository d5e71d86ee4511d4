/*
 * Shares an absolute file path through the system chooser. The content URI comes from the AndroidX
 * FileProvider, with the package name plus the fileProvider suffix as authority, and the intent
 * type comes from easy.files. The scope result is left as it was.
 */
package com.norteren.app;

import android.net.Uri;

import com.norteren.ab.easy.Scope;

import java.io.File;

public class ShareFile extends AppObject implements Action {
    public Object execute(Scope scope) {
        String path = evalToString(file, null, scope);
        // Null or relative paths raise AppError on the file attribute before any intent is built;
        // "/data/x.txt" passes, "x.txt" does not.
        if (path == null || !path.startsWith("/")) {
            throw new AppError("Invalid file path: " + path, "file");
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        String authority = easy.context.getPackageName() + "." + fileProvider;
        Uri uri = androidx.core.content.FileProvider.getUriForFile(
            easy.context, authority, new File(path));
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        String mimeType = easy.files.getFileMimeType(path);
        intent.setType(mimeType);
        android.content.Intent chooser = android.content.Intent.createChooser(intent, null);
        easy.context.startActivity(chooser);
        return scope.result();
    }
    
    private Action file;
    private StringValue fileProvider;
}
