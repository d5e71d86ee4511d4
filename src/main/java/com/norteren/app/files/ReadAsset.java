/*
 * Action that reads a whole asset into memory and returns it as bytes or, when asText is true, as
 * a String.
 */
package com.norteren.app.files;

import com.norteren.ab.IOUtils;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.io.IOException;
import java.io.InputStream;

public class ReadAsset extends AppObject implements Action {
    private Action asText, name, onError;

    @Override
    public Object execute(final Scope scope) {
        String theName= evalToString(name, null, scope);
        boolean theAsText= evalToBoolean(asText, false, scope);
        try {
            InputStream is = easy.assets.open(easy.context, theName);
            byte[] bytes= IOUtils.readStream(is);
            // The String is decoded with the platform default charset.
            if (theAsText)
                scope.putResult(new String(bytes));
            else
                scope.putResult(bytes);
            if (debug()) {
                debug("Read " + theName + ", " + bytes.length + " bytes, asText=" + theAsText);
            }
        } catch (IOException ex) {
            // Without onError, the IOException becomes an AppError. With onError, the exception,
            // name and asText are put into the caller's own scope and onError runs there, so the
            // returned result is whatever onError left.
            if (onError == null)
                throw new CommonNode.AppError(ex);
            scope.put("exception", ex);
            scope.put("name", theName);
            scope.put("asText", theAsText);
            executeBoxed("onError", onError, scope);
        }
        return scope.result();
    }
}
