/*
 * Feature whose alwaysSetup returns true; its setup does nothing beyond the base Feature setup.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.app.app.Feature;

public class StaticVariable extends Feature {
    public boolean alwaysSetup() {
        return true;
    }
    public void setup(Easy easy) {
        super.setup(easy);
    }
}
