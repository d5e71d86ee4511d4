/*
 * Shows a Snackbar produced by another action, optionally replacing its text first, and returns it
 * as the scope result.
 */
package com.norteren.app.material.snackbar;

import com.google.android.material.snackbar.Snackbar;
import com.norteren.ab.easy.Scope;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Show
        extends AppObject implements com.norteren.app.Action {

    private com.norteren.app.Action snackbar;
    private com.norteren.app.Action text;

    @Override
    public Object execute(Scope scope) {
        executeBoxed("snackbar", this.snackbar, scope);
        Object s = scope.result();
        // A null result also fails this check and throws.
        if (!(s instanceof Snackbar))
            throw new CommonNode.AppError("Wrong  type for snackbar: "
                    + typeOf(s));
        Snackbar sb
            = (Snackbar) s;
        if (this.text != null) {
            executeBoxed("text", this.text, scope);
            Object t = scope.result();
            // An Integer is a string resource id, and a null result leaves the existing text
            // unchanged.
            if (t instanceof Integer)
                sb.setText((Integer) t);
            else if (t != null)
                sb.setText(t.toString());
        }
        sb.show();
        scope.putResult(s);
        return scope.result();
    }
}
