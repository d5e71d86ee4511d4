/*
 * Writes either a string or a byte array, produced by the data action, to a content URI opened
 * through easy's content resolver, then reports the outcome through optional callbacks. A failure
 * inside the try, including a null URI or an unsupported data type, goes to onError with the
 * throwable stored in the scope as "error", and onDone runs afterwards whether the write succeeded
 * or failed.
 */
package com.norteren.app.content;

import android.net.Uri;

import com.norteren.ab.IOUtils;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.io.OutputStream;

public class Write extends AppObject implements Action
{
    private Action uri;
    private Action data;

    // Callbacks:

    // Invoked when the write operation was successful
    private Action onSuccess;

    // Invoked when the write operation failed
    // The exception which occurred is in the scope as "error"
    private Action onError;

    // Invoked after writing is done, even if onError threw an exception
    private Action onDone;

    @Override
    public Object execute(Scope scope)
    {
        // The URI is evaluated before the try, so a failure here escapes without running any
        // callback.
        String theUri = evalToString(this.uri, null, scope);
        try
        {
            if (theUri == null)
            {
                throw new CommonNode.AppError("The URI is null", "uri");
            }
            OutputStream os = easy.context.getContentResolver().openOutputStream(Uri.parse(theUri));
            // Data is evaluated only after the stream opens, so a bad URI skips evaluating it.
            Object theData = executeIfAction(data, scope, true);
            if (theData instanceof String)
            {
                IOUtils.writeStringToStream(os, (String) theData, true);
            }
            else if (theData instanceof byte[])
            {
                IOUtils.writeBytesToStream(os, (byte[]) theData, true);
            }
            else
            {
                throw new CommonNode.AppError("Wrong data type: " + typeOf(theData), "data");
            }
            // An exception thrown by onSuccess is also caught and routed to onError.
            if (onSuccess != null)
            {
                executeBoxed("onSuccess", onSuccess, scope);
            }
        }
        catch (Throwable ex)
        {
            // Without onError the exception is swallowed and execute still returns the scope's
            // result.
            if (onError != null)
            {
                scope.put("error", ex);
                executeBoxed("onError", onError, scope);
            }
        }
        finally
        {
            if (onDone != null)
            {
                executeBoxed("onDone", onDone, scope);
            }
        }
        return scope.result();
    }
}
