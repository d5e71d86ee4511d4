/*
 * Builds a Material Snackbar without showing it. It evaluates the text, the optional duration and
 * the optional anchor view, then creates the bar and attaches an optional action button. The bar
 * becomes the scope result, where a later action such as Show can pick it up.
 */
package com.norteren.app.material;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Snackbar extends AppObject implements Action {

    private Action text;
    private Action duration;
    private Action view;
    private com.norteren.app.material.snackbar.Action action;

    @Override
    public Object execute(Scope scope) {
        executeBoxed("text", text, scope);
        Object t = scope.result();
        int textId = 0;
        String theText = "";
        // An Integer text is a string resource id, a null text gives empty text, and anything else
        // uses toString.
        if (t instanceof Integer)
            textId = (Integer) t;
        else if (t == null)
            theText = "";
        else
            theText = t.toString();
        // The default is LENGTH_SHORT. A number is passed through unchanged.
        int theDuration = BaseTransientBottomBar.LENGTH_SHORT;
        if (duration != null) {
            executeBoxed("duration", duration, scope);
            Object d = scope.result();
            // Only these three names map to Snackbar constants, and any other string throws.
            if (d instanceof String) {
                if ("short".equals(d))
                    theDuration = BaseTransientBottomBar.LENGTH_SHORT;
                else if ("long".equals(d))
                    theDuration = BaseTransientBottomBar.LENGTH_LONG;
                else if ("indefinite".equals(d))
                    theDuration = BaseTransientBottomBar.LENGTH_INDEFINITE;
                else
                    throw new CommonNode.AppError("Wrong value for duration: " + d);
            } else {
                // A non-integer Number is truncated by intValue, so 2500.9 becomes 2500.
                if (d instanceof Number)
                    theDuration = ((Number) d).intValue();
                else
                    throw new CommonNode.AppError("Wrong type for duration: " + typeOf(d));
            }
        }
        View v = null;
        if (view != null)
            v = evalToView(view, scope);
        // Without a usable view, the fallback anchor is the view with id contentHolder if one
        // resolves, else the activity's content root.
        if (v == null) {
            int id = easy.getIntRef("contentHolder", "id");
                if (id > 0)
                    v = easy.activity.findViewById(id);
                if (v == null)
                    v = easy.activity.findViewById(android.R.id.content);
        }
        com.google.android.material.snackbar.Snackbar sb;
        // A positive textId wins, while an Integer text of 0 or below falls through with theText
        // still empty.
        if (textId > 0)
            sb = com.google.android.material.snackbar.Snackbar.make
                    (v, textId, theDuration);
        else
            sb = com.google.android.material.snackbar.Snackbar.make
                    (v, theText, theDuration);
        if (action != null)
            action.setupSnackbar(sb, scope);
        // The bar is only created here, not shown.
        scope.putResult(sb);
        return scope.result();
    }
}
