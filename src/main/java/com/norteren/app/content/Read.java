package com.norteren.app.content;

import android.net.Uri;

import com.norteren.ab.IOUtils;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.io.InputStream;

public class Read extends AppObject implements Action
{
    private Action uri;
    private Action asText;

    // Callbacks:

    // Invoked when the read operation was successful
    // The received data is in the scope as "data" (and "text" when asText is set)
    private Action onSuccess;

    // Invoked when the read operation failed
    // The exception which occurred is in the scope as "error"
    private Action onError;

    // Invoked after reading is done, even if onError threw an exception
    private Action onDone;

    @Override
    public Object execute(Scope scope)
    {
        // asText and uri are evaluated before the try, so an exception here skips onError and
        // onDone.
        boolean isText = evalToBoolean(asText, false, scope);
        String theUri = evalToString(this.uri, null, scope);
        try
        {
            // A null URI is thrown inside the try so that it reaches onError like any I/O failure.
            if (theUri == null)
            {
                throw new CommonNode.AppError("The URI is null", "uri");
            }
            InputStream is = easy.context.getContentResolver().openInputStream(Uri.parse(theUri))            ;
            byte[] data = IOUtils.readStream(is)            ;
            scope.put("data", data)            ;
            if (isText)
            {
                // The text is decoded with the platform default charset.
                scope.put("text", new String(data))            ;
            }
            if (onSuccess != null)
            {
                // An exception from onSuccess is also caught and passed to onError.
                executeBoxed("onSuccess", onSuccess, scope)                ;
            }
        }
        catch (Throwable ex)
        {
            // Without onError, every failure, including a missing URI, is swallowed silently.
            if (onError != null)
            {
                scope.put("error", ex)                    ;
                executeBoxed("onError", onError, scope)                    ;
            }
        }
        finally
        {
            // onDone runs on success and on failure, even when onError throws; an exception from
            // onDone itself propagates.
            if (onDone != null)
            {
                executeBoxed("onDone", onDone, scope)                    ;
            }
        }
        return scope.result();

    }
}
