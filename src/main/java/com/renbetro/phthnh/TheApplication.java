/*
 * Application entry that completes the base onCreate before calling EasyApp.setup with this
 * instance.
 */
package com.renbetro.phthnh;

import com.norteren.ab.easy.EasyApp;

public class TheApplication extends com.norteren.ab.TheApplication {
    @Override // com.norteren.ab.TheApplication, android.app.Application
    public void onCreate() {
        super.onCreate();
        EasyApp.setup(this);
    }
}
