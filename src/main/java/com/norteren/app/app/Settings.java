/*
 * Groups the debug build settings, the release build settings and a list of dependencies; it
 * declares no methods.
 */
package com.norteren.app.app;

import com.norteren.app.AppObject;
import com.norteren.app.List;
import com.norteren.app.app.settings.DebugBuild;
import com.norteren.app.app.settings.ReleaseBuild;

public class Settings extends AppObject {
  private DebugBuild debugBuild;
  private ReleaseBuild releaseBuild;
  private List dependencies;

}
