/*
 * Dismisses a Snackbar. It evaluates the snackbar field and throws unless the result is a Material
 * Snackbar, then dismisses it and returns it as the scope result.
 */
package com.norteren.app.material.snackbar;

import com.google.android.material.snackbar.Snackbar;
import com.norteren.ab.easy.Scope;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class Dismiss
        extends AppObject implements com.norteren.app.Action {

    private com.norteren.app.Action snackbar;

    @Override
    public Object execute(Scope scope) {
        executeBoxed("snackbar", snackbar, scope);
        Object s = scope.result();
        // A null result also fails this check and throws.
        if (!(s instanceof Snackbar))
            throw new CommonNode.AppError("Wrong  type for snackbar: "
            + typeOf(s));
        Snackbar sb
                = (Snackbar) s;
        sb.dismiss();
        scope.putResult(s);
        return scope.result();
    }
}
