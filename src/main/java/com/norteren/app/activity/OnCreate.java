/*
 * Runs the "Activity.OnCreate" action once, directly inside setup and with a fresh scope. It
 * registers no event handler.
 */
package com.norteren.app.activity;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;

public class OnCreate extends EventHandler {
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        Scope scope = makeNewScope();
        runAction("Activity.OnCreate", scope);
    }
}
