/*
 * Runs each list item in order as an Action against one shared scope, so later items see what
 * earlier ones left. A non-Action item raises AppError after the items before it have already run.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;
import com.norteren.app.activity.ActivityFeature;

public class Sequence extends List implements Action, ActivityFeature {
    public Object execute(Scope scope) {
        int size = size();
        for (int i = 0; i < size; ++i) {
            Object item = get(i);
            if (item instanceof Action) {
                easy.execute((Action) item, scope);
            } else {
                throw new AppError("Expected type Action, got " + item);
            }
        }
        return scope.result();
    }
}
