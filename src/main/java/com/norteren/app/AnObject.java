/*
 * Action that builds a new script object from key/value fields evaluated in the scope, converting
 * each value with javaToJS, and stores the object as the scope's result. createObject can be
 * overridden to change the object that is made.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

import org.mozilla.javascript.Scriptable;

public class AnObject extends AppObject implements Action {
    private List fields;

    protected Scriptable createObject(Scope scope) {
        return scope.newObject();
    }

    public Object execute(Scope scope) {
        Scriptable theObject = createObject(scope);
        if (fields!=null) {

            final int n = fields.size();
            for (int i=0; i<n; i++) {
                KeyValue kv = (KeyValue)fields.get(i);
                String key = kv.getKey(scope);
                Object value = kv.getValue(scope);
                theObject.put(key, theObject, easy.javaToJS(value));
            }

        }
        scope.putResult(theObject);
        return scope.result();
    }
}
