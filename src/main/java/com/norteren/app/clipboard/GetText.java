/*
 * Stores the clipboard text, as ClipboardManager.getText returns it, as the scope's result, taking
 * the clipboard service from the context held by easy.
 */
package com.norteren.app.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public class GetText extends AppObject implements Action
{
    @Override
    public Object execute(Scope scope)
    {
        ClipboardManager cm = (ClipboardManager) easy.context.getSystemService(Context.CLIPBOARD_SERVICE);
        scope.putResult(cm.getText());
        return scope.result();
    }
}
