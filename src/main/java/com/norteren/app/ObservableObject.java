/*
 * Supplies a MapObject as the script object, bound to the current scope and runtime.
 */
package com.norteren.app;

import com.norteren.ab.easy.MapObject;
import com.norteren.ab.easy.Scope;

import org.mozilla.javascript.Scriptable;

/**
 * A Scripting object backed by a MapObject.
 */
public class ObservableObject extends AnObject {

    @Override
    protected Scriptable createObject(Scope scope) {
        MapObject mapObject = new MapObject(scope, easy);
        // The debug setting is copied to the map only when debugging is on.
        if (debug()) mapObject.setDebug(getDebug(), this);
        return mapObject;
    }
}
