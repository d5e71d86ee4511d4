/*
 * Action that reads a named property from an object after converting it to a JavaScript object,
 * and falls back to a default when the property is absent.
 */
package com.norteren.app.field;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import org.mozilla.javascript.Scriptable;

public class Get extends AppObject implements Action {

    private Action object, name, defaultValue;

    @Override
    public Object execute(Scope scope) {
        if (object == null)
            throw new CommonNode.AppError("The object is null");
        Object theObject = easy.execute(object, scope);
        String theName = evalToString(name, null, scope);
        if (theName == null)
            throw new CommonNode.AppError("The name is null", "name");
        Object res = null;
        // Conversion through javaToJS lets Java objects be read like script objects; anything that
        // does not become a Scriptable is rejected.
        Object so = easy.javaToJS(theObject);
        boolean usedDefault= false;
        if (!(so instanceof Scriptable)) {
            debug("Unexpected object type: " + typeOf(theObject));
            throw new CommonNode.AppError("Expected an object, got " + typeOf(theObject), "object");
        }
        Scriptable scriptable = (Scriptable) so;
        // has is checked first, so a present property whose value is null is returned as is rather
        // than replaced by the default.
        if (scriptable.has(theName, scriptable)) {
            res = scriptable.get(theName, scriptable);
        } else if (defaultValue != null) {
            res = executeIfAction(defaultValue, scope);
            usedDefault= true;
        }
        // The value is stored in the scope's result slot, and that slot is what gets returned.
        scope.putResult(res);
        if (debug()) {
            debug("name=" + theName + ", object=" + theObject + ", value=" + res
                    + (usedDefault ? ", used default value" : ""));
        }
        return scope.result();
    }
}
