/*
 * Theme choice node whose execution always throws a not-implemented AppError.
 */
package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class AndroidTheme extends Choice implements ThemeSource  {

    @Override
    public Object execute(Scope scope) {
        throw new AppError("Not implemented");
    }
}
