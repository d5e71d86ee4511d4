package com.norteren.app.service;

import android.content.Intent;

import com.norteren.ab.easy.Scope;
import com.norteren.app.CommonNode;
import com.norteren.app.StringValue;

/**
 * Starts a service of this app, naming its class relative to the app package.
 */
public class StartOwn extends Start {
    private StringValue service;
    @Override
    public Intent getIntent(Scope scope) {
        Intent intent = super.getIntent(scope);
        // Example: package "com.example.app" and name "Sync" give the class
        // "com.example.app.Sync", or the runtime's own EasyService for "EasyService".
        String name = evalToString(service, null, scope);
        // Empty names are rejected because they would produce a class name ending in a dot.
        if (name == null || name.length() == 0) {
            throw new CommonNode.AppError("The service name is null or empty");
        }
        intent.setClassName(easy.context, easy.ownComponentClass(name));
        return intent;
    }
}
