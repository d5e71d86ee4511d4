/*
 * Hands the "Activity.OnPostCreate" action to easy.runAfterSetup instead of running it here, so it
 * runs once, in a fresh scope, when Easy invokes that callback.
 */
package com.norteren.app.activity;

import com.norteren.ab.easy.Easy;

public class OnPostCreate extends EventHandler {
    @Override
    public void setup(Easy easy) {
        super.setup(easy);
        easy.runAfterSetup(new Runnable() {
            @Override
            public void run() {
                runAction("Activity.OnPostCreate", makeNewScope());
            }
        });
    }
}
