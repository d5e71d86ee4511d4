/*
 * Evaluates the text action to a string and places it on the system clipboard, taking the
 * clipboard service from easy's context.
 */
package com.norteren.app.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class SetText extends AppObject implements Action
{
    private Action text;

    @Override
    public Object execute(Scope scope)
    {
        String s = evalToString(text, null, scope);
        // A null string leaves the clipboard untouched.
        if (s != null)
        {
            ClipboardManager cm = (ClipboardManager) easy.context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(s);
        }
        return scope.result();
    }
}
