/*
 * Action that writes a value under a name on an object converted to a JavaScript Scriptable, and
 * returns the written value.
 */
package com.norteren.app.field;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import org.mozilla.javascript.Scriptable;

public class Set extends AppObject implements Action {

    private Action object, name, value;

    @Override
    public Object execute(Scope scope) {
        if (object == null)
            throw new CommonNode.AppError("The object is null");
        Object theObject = easy.execute(object, scope);
        String theName = evalToString(name, null, scope);
        if (theName == null)
            throw new CommonNode.AppError("The name is null", "name");
        // The value is evaluated before the object is converted, so an error in the value action
        // surfaces before the type check.
        Object theValue = executeIfAction(value, scope);
        theObject= easy.javaToJS(theObject);
        if (!(theObject instanceof Scriptable))
            throw new CommonNode.AppError("Expected an object, got " + theObject);
        Scriptable scriptable = (Scriptable) theObject;
        scriptable.put(theName, scriptable, theValue);
        // The written value, not the object, becomes the result.
        scope.putResult(theValue);
        return scope.result();
    }
}
